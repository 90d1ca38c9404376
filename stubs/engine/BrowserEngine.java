package engine;

import com.teamdev.jxbrowser.browser.internal.rpc.GetBitmapResult;
import com.teamdev.jxbrowser.browser.internal.rpc.ReplaceMisspelledWordRequest;
import com.teamdev.jxbrowser.browser.internal.rpc.Size;
import com.teamdev.jxbrowser.browser.internal.rpc.TargetFrame;
import com.teamdev.jxbrowser.browser.internal.rpc.UserAgent;
import com.teamdev.jxbrowser.deps.com.google.protobuf.BoolValue;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ByteString;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FieldDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.MethodDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Empty;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Message;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcCallback;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcChannel;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcController;
import com.teamdev.jxbrowser.deps.com.google.protobuf.StringValue;
import com.teamdev.jxbrowser.internal.rpc.BrowserId;
import com.teamdev.jxbrowser.internal.rpc.FrameId;
import com.teamdev.jxbrowser.internal.rpc.FrameIdList;
import com.teamdev.jxbrowser.os.internal.rpc.Display;
import com.teamdev.jxbrowser.ui.internal.rpc.Bitmap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain stand-in for the native browser engine process at the other end of BrowserStub's
 * channel, which can't be had here. It keeps a state per browser that it made and answers each
 * call from what it was sent. It picks the call by the method's name, not by its index, so a
 * wrong index in the stub shows as a wrong answer. It draws no page: a bitmap is blank.
 */
public final class BrowserEngine implements RpcChannel {

    /**
     * What the engine keeps for one browser.
     */
    public static final class Browser {

        /**
         * Each frame with its parent, in creation order. The main frame comes first and has an
         * empty parent.
         */
        private final Map<FrameId, FrameId> parents = new LinkedHashMap<>();
        private com.teamdev.jxbrowser.ui.internal.rpc.Size size =
                com.teamdev.jxbrowser.ui.internal.rpc.Size.getDefaultInstance();
        private String userAgent = "";
        public boolean devToolsOpen;
        public FrameId sourceFrame;
        public String replacementWord;

        public FrameId mainFrame() {
            return parents.keySet().iterator().next();
        }
    }

    private final Map<Integer, Browser> browsers = new HashMap<>();
    private final Display display;
    private final int remoteDebuggingPort;
    private int lastBrowserId;
    private int lastFrameId;

    /**
     * A port of 0 means the engine has no remote debugging.
     */
    public BrowserEngine(Display display, int remoteDebuggingPort) {
        this.display = display;
        this.remoteDebuggingPort = remoteDebuggingPort;
    }

    /**
     * Makes a browser with a main frame.
     */
    public BrowserId createBrowser() {
        BrowserId id = BrowserId.newBuilder().setValue(++lastBrowserId).build();
        Browser browser = new Browser();
        browser.parents.put(FrameId.newBuilder().setValue(++lastFrameId).build(),
                            FrameId.getDefaultInstance());
        browsers.put(id.getValue(), browser);
        return id;
    }

    /**
     * Adds a child frame to a frame of the browser, as a page that loads an iframe would.
     */
    public FrameId createFrame(BrowserId browser, FrameId parent) {
        FrameId frame = FrameId.newBuilder().setValue(++lastFrameId).build();
        browsers.get(browser.getValue()).parents.put(frame, parent);
        return frame;
    }

    /**
     * The state of an open browser, or null when the engine doesn't have it.
     */
    public Browser browser(BrowserId id) {
        return browsers.get(id.getValue());
    }

    @Override
    public void callMethod(MethodDescriptor method, RpcController controller, Message request,
                           Message responsePrototype, RpcCallback<Message> done) {
        // The responsePrototype argument is ignored and the answer's type follows the method name
        // alone, whereas RpcChannel expects a response of the prototype's type.
        done.run(answer(method.getName(), controller, request));
    }

    private Message answer(String method, RpcController controller, Message request) {
        FieldDescriptor browserField = request.getDescriptorForType()
                                              .findFieldByName("browser_id");
        BrowserId id = request instanceof BrowserId ? (BrowserId) request
                : browserField == null ? null : (BrowserId) request.getField(browserField);
        if (id == null) {
            controller.setFailed("The engine doesn't serve " + method);
            return null;
        }
        Browser browser = browsers.get(id.getValue());
        if (browser == null) {
            if (method.equals("Close")) {
                return BoolValue.of(false);
            }
            controller.setFailed("No browser " + id.getValue());
            return null;
        }
        FrameId frame = request instanceof TargetFrame ? ((TargetFrame) request).getFrameId() : null;
        switch (method) {
            case "SetSize":
                browser.size = ((Size) request).getSize();
                return Empty.getDefaultInstance();
            case "GetSize":
                return browser.size;
            case "GetDisplay":
                return display;
            case "SetUserAgent":
                browser.userAgent = ((UserAgent) request).getValue();
                return Empty.getDefaultInstance();
            case "GetUserAgent":
                return StringValue.of(browser.userAgent);
            case "GetMainFrame":
            case "GetFocusedFrame":
                return browser.mainFrame();
            case "GetParentFrame":
                return browser.parents.getOrDefault(frame, FrameId.getDefaultInstance());
            case "GetChildFrames":
                FrameIdList.Builder children = FrameIdList.newBuilder();
                browser.parents.forEach((child, parent) -> {
                    if (parent.equals(frame)) {
                        children.addFrameIds(child);
                    }
                });
                return children.build();
            case "GetAllFrames":
                return FrameIdList.newBuilder().addAllFrameIds(browser.parents.keySet()).build();
            case "GetRemoteDebuggingUrl":
                return StringValue.of(remoteDebuggingPort == 0 ? "" : "http://localhost:"
                        + remoteDebuggingPort + "/devtools/browser/" + id.getValue());
            case "ReplaceMisspelledWord":
                browser.replacementWord = ((ReplaceMisspelledWordRequest) request).getWord();
                return Empty.getDefaultInstance();
            case "Close":
                browsers.remove(id.getValue());
                return BoolValue.of(true);
            case "GetBitmap":
                return GetBitmapResult.newBuilder().setBitmap(blank(browser.size)).build();
            case "GetFavicon":
                return blank(com.teamdev.jxbrowser.ui.internal.rpc.Size.newBuilder()
                                                                       .setWidth(16)
                                                                       .setHeight(16)
                                                                       .build());
            case "OpenDevToolsWindow":
            case "CloseDevToolsWindow":
                browser.devToolsOpen = method.equals("OpenDevToolsWindow");
                return Empty.getDefaultInstance();
            case "ViewFrameSource":
                browser.sourceFrame = frame;
                return Empty.getDefaultInstance();
            default:
                controller.setFailed("The engine doesn't serve " + method);
                return null;
        }
    }

    /**
     * A bitmap of the size with 4 blank bytes a pixel.
     */
    private static Bitmap blank(com.teamdev.jxbrowser.ui.internal.rpc.Size size) {
        return Bitmap.newBuilder()
                     .setSize(size)
                     .setPixels(ByteString.copyFrom(new byte[size.getWidth() * size.getHeight() * 4]))
                     .build();
    }
}
