/*
 * Confirmation popup that reports an answer through a callback. Key -7 stores FALSE, keys -6 and
 * -5 store TRUE, and in each case the listener runs before the dialog closes. The listener reads
 * the answer from the one-slot result array, so the slot is always set before the call.
 */
package unnamed;

public class Dialog extends PopupDialog {
    private ResultCallback listener;
    /**
     * One-element array whose slot 0 holds UiConstants.TRUE or FALSE; onResult handlers compare
     * against those objects by reference.
     */
    private Object[] result = new Object[1];
    public String tag;
    public Object data;
    public boolean closeOnKey = false;

    public Dialog(String tag, String title, String content, ResultCallback listener) {
        super(title, content);
        this.listener = listener;
        this.tag = tag;
        super.setButtonLabels(
                GameTextTranslator.getInstance().translate("OK"),
                GameTextTranslator.getInstance().translate("CANCEL"));
    }

    public Object[] getResult() {
        return this.result;
    }

    public void onKey(int keyCode) {
        switch(keyCode) {
            case -7:
                this.result[0] = UiConstants.FALSE;
                this.listener.onResult(this);
                this.close();
                return;
            case -6:
            case -5:
                this.result[0] = UiConstants.TRUE;
                this.listener.onResult(this);
                this.close();
                return;
            case -4:
            case -3:
            case -2:
            case -1:
                // With closeOnKey set, keys -4 to -1 dismiss the dialog without calling the
                // listener and leave the result slot unchanged; otherwise they go to the popup's
                // own key handling.
                if (this.closeOnKey) {
                    this.close();
                } else {
                    super.onKey(keyCode);
                }
                return;
            default:
                super.onKey(keyCode);
        }
    }

    public final void update() {
    }
}
