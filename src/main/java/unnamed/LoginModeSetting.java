/*
 * Exposes the login display mode as an integer. getValue returns the enum's ordinal, and setValue
 * maps an integer back to a LoginDisplayMode before storing it.
 */
package unnamed;

class LoginModeSetting extends OwnedParamAccessor {

    LoginModeSetting(ParamBufferBase owner) {
        super(owner);
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getLoginMode().ordinal();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // 0 selects NAME_SURNAME and 1 selects LOGIN; any other integer keeps this NAME_SURNAME
        // default, and a null p throws NullPointerException when the switch unboxes it.
        LoginDisplayMode mode = LoginDisplayMode.NAME_SURNAME;
        switch ((Integer) p) {
            case 0:
                mode = LoginDisplayMode.NAME_SURNAME;
                break;
            case 1:
                mode = LoginDisplayMode.LOGIN;
                break;
        }

        owner.context.getSession().getSettings().setLoginMode(mode);
    }

}
