/*
 * Client-side stub for the first service declared in BrowserProto. Each public call method
 * forwards a typed request over the RpcChannel given to the constructor, names the remote method
 * by its position in the service's method list, and delivers the reply to a typed callback. The
 * Service methods let generic dispatch code work without knowing concrete types: descriptorForType
 * supplies the service, requestPrototype and responsePrototype map a method's index to empty
 * default messages, and methodDescriptor maps a message class to a method through a static table
 * built once when the class loads. Positions 0 to 17 are request-reply calls with public wrappers
 * here, 18 to 29 take an EventSubscription and reply with an event type, and 30 to 45 are
 * registered in the table by their nested Request classes. Every index number in the table, the
 * wrappers and both switches must stay in step with the method order in the service descriptor.
 */
package com.teamdev.jxbrowser.browser.internal.rpc;

import com.teamdev.jxbrowser.capture.internal.rpc.CaptureSessionStarted;
import com.teamdev.jxbrowser.capture.internal.rpc.StartCaptureSession;
import com.teamdev.jxbrowser.deps.com.google.protobuf.BoolValue;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.MethodDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.ServiceDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Empty;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Message;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcCallback;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcChannel;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcController;
import com.teamdev.jxbrowser.deps.com.google.protobuf.StringValue;
import com.teamdev.jxbrowser.download.internal.rpc.StartDownload;
import com.teamdev.jxbrowser.event.internal.rpc.EventSubscription;
import com.teamdev.jxbrowser.internal.rpc.BrowserId;
import com.teamdev.jxbrowser.internal.rpc.FrameId;
import com.teamdev.jxbrowser.internal.rpc.FrameIdList;
import com.teamdev.jxbrowser.internal.rpc.Service;
import com.teamdev.jxbrowser.plugin.internal.rpc.RequestPdfDocumentPassword;
import com.teamdev.jxbrowser.ui.event.internal.rpc.CancelTouch;
import com.teamdev.jxbrowser.ui.event.internal.rpc.EndTouch;
import com.teamdev.jxbrowser.ui.event.internal.rpc.EnterMouse;
import com.teamdev.jxbrowser.ui.event.internal.rpc.ExitMouse;
import com.teamdev.jxbrowser.ui.event.internal.rpc.MoveMouse;
import com.teamdev.jxbrowser.ui.event.internal.rpc.MoveMouseWheel;
import com.teamdev.jxbrowser.ui.event.internal.rpc.MoveTouch;
import com.teamdev.jxbrowser.ui.event.internal.rpc.PressKey;
import com.teamdev.jxbrowser.ui.event.internal.rpc.PressMouse;
import com.teamdev.jxbrowser.ui.event.internal.rpc.ReleaseKey;
import com.teamdev.jxbrowser.ui.event.internal.rpc.ReleaseMouse;
import com.teamdev.jxbrowser.ui.event.internal.rpc.StartTouch;
import com.teamdev.jxbrowser.ui.event.internal.rpc.TypeKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import static com.teamdev.jxbrowser.deps.com.google.protobuf.RpcUtil.generalizeCallback;

/**
 * Besides the static table shared by all instances, the only state is the channel.
 */
public final class BrowserStub implements Service {

    /**
     * Maps a message class to the service method it belongs to. It is filled only in the static
     * block below, with entries for method indices 18 to 45, and this class never changes it
     * afterwards. Keys are raw Class objects, and methodDescriptor walks the map in HashMap
     * iteration order, which the map does not define.
     */
    private static final Map<Class, MethodDescriptor> classDescriptorMap = new HashMap<>();

    static {
        // Each entry resolves the descriptor the same way descriptorForType does, taking service 0
        // of BrowserProto and then the method by position. BrowserClosed pairs with index 18, the
        // first event method. For 18 to 29 the key is also the class responsePrototype returns for
        // that index, so a parsed event looks up its own method. If a method is inserted or
        // reordered in the service, every later index here shifts and must change along with both
        // prototype switches.
        classDescriptorMap.put(BrowserClosed.class, BrowserProto.getDescriptor()
                                                                .getServices()
                                                                .get(0)
                                                                .getMethods()
                                                                .get(18));
        classDescriptorMap.put(BrowserBecameResponsive.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(19));
        classDescriptorMap.put(BrowserBecameUnresponsive.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(20));
        classDescriptorMap.put(TitleChanged.class, BrowserProto.getDescriptor()
                                                               .getServices()
                                                               .get(0)
                                                               .getMethods()
                                                               .get(21));
        classDescriptorMap.put(FaviconChanged.class, BrowserProto.getDescriptor()
                                                                 .getServices()
                                                                 .get(0)
                                                                 .getMethods()
                                                                 .get(22));
        classDescriptorMap.put(StatusChanged.class, BrowserProto.getDescriptor()
                                                                .getServices()
                                                                .get(0)
                                                                .getMethods()
                                                                .get(23));
        classDescriptorMap.put(FocusGained.class, BrowserProto.getDescriptor()
                                                              .getServices()
                                                              .get(0)
                                                              .getMethods()
                                                              .get(24));
        classDescriptorMap.put(FocusLost.class, BrowserProto.getDescriptor()
                                                            .getServices()
                                                            .get(0)
                                                            .getMethods()
                                                            .get(25));
        classDescriptorMap.put(FocusRequested.class, BrowserProto.getDescriptor()
                                                                 .getServices()
                                                                 .get(0)
                                                                 .getMethods()
                                                                 .get(26));
        classDescriptorMap.put(ConsoleMessageReceived.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(27));
        classDescriptorMap.put(UpdateBoundsRequested.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(28));
        // CaptureSessionStarted at index 29 closes the event range. The next entry starts the
        // range whose request prototype is a different class from its key.
        classDescriptorMap.put(CaptureSessionStarted.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(29));
        // From index 30 on, the key is the nested Request class, while both prototype switches
        // return the outer message, PressKey for 30. So methodDescriptor finds method 30 for
        // PressKey.Request or any supertype of it, and for PressKey only if PressKey is assignable
        // from PressKey.Request.
        classDescriptorMap.put(PressKey.Request.class, BrowserProto.getDescriptor()
                                                                   .getServices()
                                                                   .get(0)
                                                                   .getMethods()
                                                                   .get(30));
        classDescriptorMap.put(ReleaseKey.Request.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(31));
        classDescriptorMap.put(TypeKey.Request.class, BrowserProto.getDescriptor()
                                                                  .getServices()
                                                                  .get(0)
                                                                  .getMethods()
                                                                  .get(32));
        classDescriptorMap.put(EnterMouse.Request.class, BrowserProto.getDescriptor()
                                                                     .getServices()
                                                                     .get(0)
                                                                     .getMethods()
                                                                     .get(33));
        classDescriptorMap.put(ExitMouse.Request.class, BrowserProto.getDescriptor()
                                                                    .getServices()
                                                                    .get(0)
                                                                    .getMethods()
                                                                    .get(34));
        classDescriptorMap.put(MoveMouse.Request.class, BrowserProto.getDescriptor()
                                                                    .getServices()
                                                                    .get(0)
                                                                    .getMethods()
                                                                    .get(35));
        classDescriptorMap.put(PressMouse.Request.class, BrowserProto.getDescriptor()
                                                                     .getServices()
                                                                     .get(0)
                                                                     .getMethods()
                                                                     .get(36));
        classDescriptorMap.put(ReleaseMouse.Request.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(37));
        classDescriptorMap.put(MoveMouseWheel.Request.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(38));
        // StartDownload.Request at 39 sits between the mouse and touch entries, because the order
        // follows the service's method order rather than grouping by package.
        classDescriptorMap.put(StartDownload.Request.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(39));
        classDescriptorMap.put(StartTouch.Request.class, BrowserProto.getDescriptor()
                                                                     .getServices()
                                                                     .get(0)
                                                                     .getMethods()
                                                                     .get(40));
        classDescriptorMap.put(MoveTouch.Request.class, BrowserProto.getDescriptor()
                                                                    .getServices()
                                                                    .get(0)
                                                                    .getMethods()
                                                                    .get(41));
        classDescriptorMap.put(EndTouch.Request.class, BrowserProto.getDescriptor()
                                                                   .getServices()
                                                                   .get(0)
                                                                   .getMethods()
                                                                   .get(42));
        classDescriptorMap.put(CancelTouch.Request.class, BrowserProto.getDescriptor()
                                                                      .getServices()
                                                                      .get(0)
                                                                      .getMethods()
                                                                      .get(43));
        classDescriptorMap.put(StartCaptureSession.Request.class,
                               BrowserProto.getDescriptor()
                                                       .getServices()
                                                       .get(0)
                                                       .getMethods()
                                                       .get(44));
        // Index 45 is also the highest case in both prototype switches. A method at index 46 or
        // above would fall through to their AssertionError default.
        classDescriptorMap.put(
                RequestPdfDocumentPassword.Request.class,
                BrowserProto.getDescriptor()
                                    .getServices()
                                    .get(0)
                                    .getMethods()
                                    .get(45));
    }

    /**
     * Transport for every call. Each request is passed to it unchanged, and it is never replaced
     * after construction.
     */
    private final RpcChannel channel;

    /**
     * Stores the channel without checking it. A null channel only surfaces as a
     * NullPointerException on the first call.
     */
    public BrowserStub(RpcChannel channel) {this.channel = channel;}

    /**
     * Sends this package's Size message to method 0 and reports completion with Empty. This Size
     * is distinct from the fully qualified ui Size that getSize returns.
     */
    public void setSize(RpcController controller, Size request,
                        RpcCallback<Empty> done) {
        // Every wrapper follows this pattern. It looks up the method by index in the service
        // descriptor and passes the caller's controller through. It gives the channel an empty
        // default instance as the response prototype, and wraps done with generalizeCallback so a
        // plain Message from the channel reaches the caller as the declared type. Whether done
        // runs before callMethod returns depends on the channel.
        channel.callMethod(descriptorForType().getMethods()
                                              .get(0),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Asks method 1 for a browser's size by BrowserId. The reply type is named in full because the
     * simple name Size already refers to the request message of setSize.
     */
    public void getSize(RpcController controller, BrowserId request,
                        RpcCallback<com.teamdev.jxbrowser.ui.internal.rpc.Size> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(1),
                           controller,
                           request,
                           com.teamdev.jxbrowser.ui.internal.rpc.Size.getDefaultInstance(),
                           generalizeCallback(done,
                                              com.teamdev.jxbrowser.ui.internal.rpc.Size.class,
                                              com.teamdev.jxbrowser.ui.internal.rpc.Size.getDefaultInstance()));
    }

    /**
     * Method 2 takes a BrowserId and replies with the Display type, which lives in the os package
     * and is named in full.
     */
    public void getDisplay(RpcController controller, BrowserId request,
                           RpcCallback<com.teamdev.jxbrowser.os.internal.rpc.Display> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(2),
                           controller,
                           request,
                           com.teamdev.jxbrowser.os.internal.rpc.Display.getDefaultInstance(),
                           generalizeCallback(done,
                                              com.teamdev.jxbrowser.os.internal.rpc.Display.class,
                                              com.teamdev.jxbrowser.os.internal.rpc.Display.getDefaultInstance()));
    }

    /**
     * Method 3 sends a UserAgent message and completes with Empty. The matching getter is method
     * 4.
     */
    public void setUserAgent(RpcController controller,
                             UserAgent request,
                             RpcCallback<Empty> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(3),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Method 4 returns the user agent wrapped in a StringValue, so the caller reads it with
     * getValue.
     */
    public void getUserAgent(RpcController controller, BrowserId request,
                             RpcCallback<StringValue> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(4),
                           controller,
                           request,
                           StringValue.getDefaultInstance(),
                           generalizeCallback(done,
                                              StringValue.class,
                                              StringValue.getDefaultInstance()));
    }

    /**
     * Method 5 identifies the browser by BrowserId alone, while getParentFrame and getChildFrames
     * need a TargetFrame.
     */
    public void getMainFrame(RpcController controller, BrowserId request,
                             RpcCallback<FrameId> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(5),
                           controller,
                           request,
                           FrameId.getDefaultInstance(),
                           generalizeCallback(done,
                                              FrameId.class,
                                              FrameId.getDefaultInstance()));
    }

    /**
     * Method 6 takes a TargetFrame rather than a BrowserId and replies with one FrameId.
     */
    public void getParentFrame(RpcController controller, TargetFrame request,
                               RpcCallback<FrameId> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(6),
                           controller,
                           request,
                           FrameId.getDefaultInstance(),
                           generalizeCallback(done,
                                              FrameId.class,
                                              FrameId.getDefaultInstance()));
    }

    /**
     * Method 7 uses the same TargetFrame request as method 6 but replies with a FrameIdList, which
     * can hold several identifiers.
     */
    public void getChildFrames(RpcController controller, TargetFrame request,
                               RpcCallback<FrameIdList> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(7),
                           controller,
                           request,
                           FrameIdList.getDefaultInstance(),
                           generalizeCallback(done,
                                              FrameIdList.class,
                                              FrameIdList.getDefaultInstance()));
    }

    /**
     * Method 8 looks up by BrowserId and replies with a single FrameId.
     */
    public void getFocusedFrame(RpcController controller, BrowserId request,
                                RpcCallback<FrameId> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(8),
                           controller,
                           request,
                           FrameId.getDefaultInstance(),
                           generalizeCallback(done,
                                              FrameId.class,
                                              FrameId.getDefaultInstance()));
    }

    /**
     * Method 9 sends the same BrowserId request as method 8, but the reply is a FrameIdList.
     */
    public void getAllFrames(RpcController controller, BrowserId request,
                             RpcCallback<FrameIdList> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(9),
                           controller,
                           request,
                           FrameIdList.getDefaultInstance(),
                           generalizeCallback(done,
                                              FrameIdList.class,
                                              FrameIdList.getDefaultInstance()));
    }

    /**
     * Method 10 returns the URL as a StringValue, like the user agent.
     */
    public void getRemoteDebuggingUrl(RpcController controller, BrowserId request,
                                      RpcCallback<StringValue> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(10),
                           controller,
                           request,
                           StringValue.getDefaultInstance(),
                           generalizeCallback(done,
                                              StringValue.class,
                                              StringValue.getDefaultInstance()));
    }

    /**
     * Method 11 sends a ReplaceMisspelledWordRequest. The reply carries no data, so done only
     * signals completion.
     */
    public void replaceMisspelledWord(RpcController controller,
                                      ReplaceMisspelledWordRequest request,
                                      RpcCallback<Empty> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(11),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Method 12 is the only wrapper here whose reply is a BoolValue, and its request is
     * CloseOptions rather than a bare BrowserId.
     */
    public void close(RpcController controller, CloseOptions request,
                      RpcCallback<BoolValue> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(12),
                           controller,
                           request,
                           BoolValue.getDefaultInstance(),
                           generalizeCallback(done,
                                              BoolValue.class,
                                              BoolValue.getDefaultInstance()));
    }

    /**
     * Method 13 replies with a GetBitmapResult message, whereas getFavicon at 14 replies with the
     * ui Bitmap type directly.
     */
    public void getBitmap(RpcController controller, BrowserId request,
                          RpcCallback<GetBitmapResult> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(13),
                           controller,
                           request,
                           GetBitmapResult.getDefaultInstance(),
                           generalizeCallback(done,
                                              GetBitmapResult.class,
                                              GetBitmapResult.getDefaultInstance()));
    }

    /**
     * Method 14 names Bitmap in full from the ui package.
     */
    public void getFavicon(RpcController controller, BrowserId request,
                           RpcCallback<com.teamdev.jxbrowser.ui.internal.rpc.Bitmap> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(14),
                           controller,
                           request,
                           com.teamdev.jxbrowser.ui.internal.rpc.Bitmap.getDefaultInstance(),
                           generalizeCallback(done,
                                              com.teamdev.jxbrowser.ui.internal.rpc.Bitmap.class,
                                              com.teamdev.jxbrowser.ui.internal.rpc.Bitmap.getDefaultInstance()));
    }

    /**
     * Methods 15 and 16 take the same BrowserId and reply with Empty, so they differ only in
     * index. Swapping the two numbers would swap the remote actions without any compile error.
     */
    public void openDevToolsWindow(RpcController controller, BrowserId request,
                                   RpcCallback<Empty> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(15),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Method 16 has the same shape as openDevToolsWindow.
     */
    public void closeDevToolsWindow(RpcController controller, BrowserId request,
                                    RpcCallback<Empty> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(16),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Method 17 is the last request-reply wrapper. Indices 18 to 45 have no wrapper here, and this
     * class describes them only through the prototype switches and the class table.
     */
    public void viewFrameSource(RpcController controller, TargetFrame request,
                                RpcCallback<Empty> done) {
        channel.callMethod(descriptorForType().getMethods()
                                              .get(17),
                           controller,
                           request,
                           Empty.getDefaultInstance(),
                           generalizeCallback(done,
                                              Empty.class,
                                              Empty.getDefaultInstance()));
    }

    /**
     * Every wrapper and the static table resolve their methods from the service returned here,
     * service 0 of BrowserProto.
     */
    @Override
    public ServiceDescriptor descriptorForType() {
        // Looks the descriptor up on each call instead of caching it, and each wrapper calls this
        // once per request.
        return BrowserProto.getDescriptor()
                           .getServices()
                           .get(0);
    }

    /**
     * Gives the empty request message for a method. It is chosen only by the descriptor's index;
     * the descriptor's service is not checked.
     */
    @Override
    public Message requestPrototype(MethodDescriptor method) {
        // Indices 0 to 17 match the request types of the wrappers above, 18 to 29 all take
        // EventSubscription, and 30 to 45 return the outer message types.
        switch (method.getIndex()) {
            // For example, setSize sends a Size, so index 0 yields Size.getDefaultInstance().
            case 0:
                return Size.getDefaultInstance();
            case 1:
                return BrowserId.getDefaultInstance();
            case 2:
                return BrowserId.getDefaultInstance();
            case 3:
                return UserAgent.getDefaultInstance();
            case 4:
                return BrowserId.getDefaultInstance();
            case 5:
                return BrowserId.getDefaultInstance();
            case 6:
                return TargetFrame.getDefaultInstance();
            case 7:
                return TargetFrame.getDefaultInstance();
            case 8:
                return BrowserId.getDefaultInstance();
            case 9:
                return BrowserId.getDefaultInstance();
            case 10:
                return BrowserId.getDefaultInstance();
            case 11:
                return ReplaceMisspelledWordRequest.getDefaultInstance();
            case 12:
                return CloseOptions.getDefaultInstance();
            case 13:
                return BrowserId.getDefaultInstance();
            case 14:
                return BrowserId.getDefaultInstance();
            case 15:
                return BrowserId.getDefaultInstance();
            case 16:
                return BrowserId.getDefaultInstance();
            case 17:
                return TargetFrame.getDefaultInstance();
            // From 18 through 29 every event method takes the same EventSubscription request, so
            // the event kind is known from the method index alone.
            case 18:
                return EventSubscription.getDefaultInstance();
            case 19:
                return EventSubscription.getDefaultInstance();
            case 20:
                return EventSubscription.getDefaultInstance();
            case 21:
                return EventSubscription.getDefaultInstance();
            case 22:
                return EventSubscription.getDefaultInstance();
            case 23:
                return EventSubscription.getDefaultInstance();
            case 24:
                return EventSubscription.getDefaultInstance();
            case 25:
                return EventSubscription.getDefaultInstance();
            case 26:
                return EventSubscription.getDefaultInstance();
            case 27:
                return EventSubscription.getDefaultInstance();
            case 28:
                return EventSubscription.getDefaultInstance();
            case 29:
                return EventSubscription.getDefaultInstance();
            // From 30 on, the request prototype is the outer class, PressKey for 30, although the
            // static table registers PressKey.Request for this index. The same outer class is also
            // the response prototype.
            case 30:
                return PressKey.getDefaultInstance();
            case 31:
                return ReleaseKey.getDefaultInstance();
            case 32:
                return TypeKey.getDefaultInstance();
            case 33:
                return EnterMouse.getDefaultInstance();
            case 34:
                return ExitMouse.getDefaultInstance();
            case 35:
                return MoveMouse.getDefaultInstance();
            case 36:
                return PressMouse.getDefaultInstance();
            case 37:
                return ReleaseMouse.getDefaultInstance();
            case 38:
                return MoveMouseWheel.getDefaultInstance();
            case 39:
                return StartDownload.getDefaultInstance();
            case 40:
                return StartTouch.getDefaultInstance();
            case 41:
                return MoveTouch.getDefaultInstance();
            case 42:
                return EndTouch.getDefaultInstance();
            case 43:
                return CancelTouch.getDefaultInstance();
            case 44:
                return StartCaptureSession.getDefaultInstance();
            case 45:
                return RequestPdfDocumentPassword.getDefaultInstance();
            // Any index above 45 ends in an AssertionError rather than a null prototype.
            default:
                throw new AssertionError("Can't get here.");
        }
    }

    /**
     * Gives the empty reply message for a method index and is the counterpart of requestPrototype.
     * For 0 to 17 it returns the same prototypes the wrappers pass to callMethod.
     */
    @Override
    public Message responsePrototype(MethodDescriptor method) {
        // Must agree with the prototype each wrapper passes to callMethod; for example, index 12
        // gives BoolValue both here and in close.
        switch (method.getIndex()) {
            case 0:
                return Empty.getDefaultInstance();
            case 1:
                return com.teamdev.jxbrowser.ui.internal.rpc.Size.getDefaultInstance();
            case 2:
                return com.teamdev.jxbrowser.os.internal.rpc.Display.getDefaultInstance();
            case 3:
                return Empty.getDefaultInstance();
            case 4:
                return StringValue.getDefaultInstance();
            case 5:
                return FrameId.getDefaultInstance();
            case 6:
                return FrameId.getDefaultInstance();
            case 7:
                return FrameIdList.getDefaultInstance();
            case 8:
                return FrameId.getDefaultInstance();
            case 9:
                return FrameIdList.getDefaultInstance();
            case 10:
                return StringValue.getDefaultInstance();
            case 11:
                return Empty.getDefaultInstance();
            case 12:
                return BoolValue.getDefaultInstance();
            case 13:
                return GetBitmapResult.getDefaultInstance();
            case 14:
                return com.teamdev.jxbrowser.ui.internal.rpc.Bitmap.getDefaultInstance();
            case 15:
                return Empty.getDefaultInstance();
            case 16:
                return Empty.getDefaultInstance();
            case 17:
                return Empty.getDefaultInstance();
            // From 18 to 29 the reply is the event message itself, and these are the same classes
            // the static table uses as keys. So a TitleChanged reply for index 21 maps back to 21
            // through methodDescriptor.
            case 18:
                return BrowserClosed.getDefaultInstance();
            case 19:
                return BrowserBecameResponsive.getDefaultInstance();
            case 20:
                return BrowserBecameUnresponsive.getDefaultInstance();
            case 21:
                return TitleChanged.getDefaultInstance();
            case 22:
                return FaviconChanged.getDefaultInstance();
            case 23:
                return StatusChanged.getDefaultInstance();
            case 24:
                return FocusGained.getDefaultInstance();
            case 25:
                return FocusLost.getDefaultInstance();
            case 26:
                return FocusRequested.getDefaultInstance();
            case 27:
                return ConsoleMessageReceived.getDefaultInstance();
            case 28:
                return UpdateBoundsRequested.getDefaultInstance();
            case 29:
                return CaptureSessionStarted.getDefaultInstance();
            // From 30 to 45 the request and reply prototypes are the same outer class, so both
            // switches must change together for these indices.
            case 30:
                return PressKey.getDefaultInstance();
            case 31:
                return ReleaseKey.getDefaultInstance();
            case 32:
                return TypeKey.getDefaultInstance();
            case 33:
                return EnterMouse.getDefaultInstance();
            case 34:
                return ExitMouse.getDefaultInstance();
            case 35:
                return MoveMouse.getDefaultInstance();
            case 36:
                return PressMouse.getDefaultInstance();
            case 37:
                return ReleaseMouse.getDefaultInstance();
            case 38:
                return MoveMouseWheel.getDefaultInstance();
            case 39:
                return StartDownload.getDefaultInstance();
            case 40:
                return StartTouch.getDefaultInstance();
            case 41:
                return MoveTouch.getDefaultInstance();
            case 42:
                return EndTouch.getDefaultInstance();
            case 43:
                return CancelTouch.getDefaultInstance();
            case 44:
                return StartCaptureSession.getDefaultInstance();
            case 45:
                return RequestPdfDocumentPassword.getDefaultInstance();
            default:
                // This is the same guard as in requestPrototype: an index past 45 has no reply
                // type.
                throw new AssertionError("Can't get here.");
        }
    }

    /**
     * Finds the method for a message class by checking each table entry and returning the first
     * key that cls is assignable from, that is, a key equal to cls or a subtype of it.
     */
    @Override
    public Optional<MethodDescriptor> methodDescriptor(final Class cls) {
        // The walk follows HashMap iteration order. When cls is a supertype of several keys, such
        // as Message, this code does not fix which entry wins, while the exact registered class
        // gives a single match.
        for (Entry<Class, MethodDescriptor> entry : classDescriptorMap.entrySet()) {
            // The test runs from cls to the key. cls = TitleChanged.class matches the TitleChanged
            // entry and yields index 21, whereas a class that is only a subclass of a key does not
            // match that key.
            if (cls.isAssignableFrom(entry.getKey())) {
                // Returns on the first match without checking the remaining entries.
                return Optional.of(entry.getValue());
            }
        }
        // Reached when no key qualifies, and callers get an empty Optional rather than null. The
        // table has no entries for indices 0 to 17, so their request types only match if they are
        // supertypes of some key.
        return Optional.empty();
    }
}
