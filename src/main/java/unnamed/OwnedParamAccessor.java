package unnamed;

// Accessor bound to a parameter buffer; refreshing notifies the session of the change.
abstract class OwnedParamAccessor implements ParamAccessor {

    /**
     * Subclasses reach the session settings through this buffer's context.
     */
    final ParamBufferBase owner;

    OwnedParamAccessor(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
