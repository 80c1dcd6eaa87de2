/*
 * Hands out a ControlSettings object; ParamBufferPanel passes its ParamSource to
 * BottomButtonsParam.
 */
package unnamed;

interface ParamSource {

    ControlSettings getControlSettings();
}
