package unnamed;

/**
 * Ustawienia kontrolek programu POS, podawane przez {@link ParamSource}.
 */
interface ControlSettings {
}
