/*
 * Edits seven layout settings as one ReceiptSettings value. getValue gathers them into a new
 * object, setValue copies each field back into the session settings, and refresh is inherited from
 * OwnedParamAccessor.
 */
package unnamed;

class ReceiptLayoutSetting extends OwnedParamAccessor {

    ReceiptLayoutSetting(ParamBufferBase owner) {
        super(owner);
    }

    @Override
    public Object getValue() {
        // A new ReceiptSettings is built on every call, so reassigning fields of the returned
        // object changes nothing stored until it is passed to setValue.
        ReceiptSettings rs = new ReceiptSettings();

        rs.mainLayout = owner.context.getSession().getSettings().getMainLayout();
        rs.headerLayout = owner.context.getSession().getSettings().getHeaderLayout();
        rs.footerLayout = owner.context.getSession().getSettings().getFooterLayout();
        rs.leftPanel = owner.context.getSession().getSettings().getLeftPanel();
        rs.rightPanel = owner.context.getSession().getSettings().getRightPanel();
        rs.extraLayout = owner.context.getSession().getSettings().getExtraLayout();
        rs.bottomLayout = owner.context.getSession().getSettings().getBottomLayout();

        return rs;
    }

    @Override
    public void setValue(Object p) throws SettingException {
        ReceiptSettings rs = (ReceiptSettings) p;

        // The seven writes are separate calls. If one throws SettingException, the fields written
        // before it stay changed.
        owner.context.getSession().getSettings().setMainLayout(rs.mainLayout);
        owner.context.getSession().getSettings().setHeaderLayout(rs.headerLayout);
        owner.context.getSession().getSettings().setFooterLayout(rs.footerLayout);
        owner.context.getSession().getSettings().setLeftPanel(rs.leftPanel);
        owner.context.getSession().getSettings().setRightPanel(rs.rightPanel);
        owner.context.getSession().getSettings().setExtraLayout(rs.extraLayout);
        owner.context.getSession().getSettings().setBottomLayout(rs.bottomLayout);
    }
}
