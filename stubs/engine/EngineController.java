package engine;

import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcCallback;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcController;

/**
 * A plain controller for calls on the engine stand-in: it keeps whether a call failed and why.
 * Cancelling does nothing, as the stand-in answers each call at once.
 */
public final class EngineController implements RpcController {

    private String errorText;

    @Override
    public void reset() {
        errorText = null;
    }

    @Override
    public boolean failed() {
        return errorText != null;
    }

    @Override
    public String errorText() {
        return errorText;
    }

    @Override
    public void startCancel() {
    }

    @Override
    public void setFailed(String reason) {
        errorText = reason;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * The callback is never run, though RpcController's contract has it run on cancel.
     */
    @Override
    public void notifyOnCancel(RpcCallback<Object> callback) {
    }
}
