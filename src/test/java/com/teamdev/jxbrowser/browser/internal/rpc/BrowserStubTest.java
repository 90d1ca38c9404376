/*
 * Tests BrowserStub by sending real protobuf requests through it to a BrowserEngine and checking
 * what the callback receives and what the engine's per-browser state holds afterwards. Every call
 * goes through answer, which also checks that the callback ran exactly once during the call. Most
 * tests use two browsers to show that an answer or a state change stays with the browser named in
 * the request. The last two tests check the stub's own descriptor lookups and involve no engine
 * answers.
 */
package com.teamdev.jxbrowser.browser.internal.rpc;

import com.teamdev.jxbrowser.deps.com.google.protobuf.BoolValue;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.MethodDescriptor;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcCallback;
import com.teamdev.jxbrowser.deps.com.google.protobuf.RpcController;
import com.teamdev.jxbrowser.deps.com.google.protobuf.StringValue;
import com.teamdev.jxbrowser.internal.rpc.BrowserId;
import com.teamdev.jxbrowser.internal.rpc.FrameId;
import com.teamdev.jxbrowser.internal.rpc.FrameIdList;
import com.teamdev.jxbrowser.os.internal.rpc.Display;
import com.teamdev.jxbrowser.ui.event.internal.rpc.PressKey;
import com.teamdev.jxbrowser.ui.internal.rpc.Bitmap;
import engine.BrowserEngine;
import engine.EngineController;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrowserStubTest {

    /**
     * A call of BrowserStub, as its methods take it.
     */
    private interface Call<R, T> {
        /**
         * Same parameter shape as the stub's methods, so references such as stub::getSize can be
         * passed straight to answer.
         */
        void call(RpcController controller, R request, RpcCallback<T> done);
    }

    /**
     * JUnit builds a new instance for each test method, so every test starts with browsers 1 and
     * 2, main frames 1 and 2, and a controller that has not failed.
     */
    private final Display display = Display.newBuilder().setId(7).build();
    private final BrowserEngine engine = new BrowserEngine(display, 9222);
    private final BrowserStub stub = new BrowserStub(engine);
    private final EngineController controller = new EngineController();
    private final BrowserId first = engine.createBrowser();
    private final BrowserId second = engine.createBrowser();

    /**
     * Makes the call and gives what its callback got, once.
     */
    private <R, T> T answer(Call<R, T> call, R request) {
        // The list records every run of the callback, so checking its size for 1 proves it ran
        // exactly once before the call returned. ArrayList accepts null, so a failed call yields
        // null here instead of failing the size check.
        List<T> answers = new ArrayList<>();
        call.call(controller, request, answers::add);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static com.teamdev.jxbrowser.ui.internal.rpc.Size size(int width, int height) {
        return com.teamdev.jxbrowser.ui.internal.rpc.Size.newBuilder()
                                                         .setWidth(width)
                                                         .setHeight(height)
                                                         .build();
    }

    /**
     * Builds the browser-keyed request that wraps the bare UI size from the overload above, which
     * is what getSize answers and what the assertions compare against.
     */
    private static Size size(BrowserId browser, int width, int height) {
        return Size.newBuilder().setBrowserId(browser).setSize(size(width, height)).build();
    }

    private static TargetFrame target(BrowserId browser, FrameId frame) {
        return TargetFrame.newBuilder().setBrowserId(browser).setFrameId(frame).build();
    }

    @Test
    void getSizeAnswersTheSizeLastSetForThatBrowserAndGetDisplayTheEnginesDisplay() {
        answer(stub::setSize, size(first, 800, 600));
        answer(stub::setSize, size(second, 1024, 768));
        // The last setSize for a browser wins: 640x480 replaces 800x600 for browser 1, while
        // browser 2 keeps 1024x768.
        answer(stub::setSize, size(first, 640, 480));
        assertEquals(size(640, 480), answer(stub::getSize, first));
        assertEquals(size(1024, 768), answer(stub::getSize, second));
        // The display belongs to the whole engine, so any browser answers the one given to the
        // constructor.
        assertEquals(display, answer(stub::getDisplay, second));
    }

    @Test
    void getUserAgentAnswersTheStringLastSetForThatBrowser() {
        answer(stub::setUserAgent, UserAgent.newBuilder().setBrowserId(first).setValue("A").build());
        answer(stub::setUserAgent, UserAgent.newBuilder().setBrowserId(second).setValue("B").build());
        assertEquals(StringValue.of("A"), answer(stub::getUserAgent, first));
        assertEquals(StringValue.of("B"), answer(stub::getUserAgent, second));
    }

    @Test
    void frameCallsAnswerTheFrameTreeOfThatBrowser() {
        // main is 1; otherMain is 2, already taken when the field initializer made browser 2;
        // child is 3 and grandchild is 4.
        FrameId main = answer(stub::getMainFrame, first);
        FrameId child = engine.createFrame(first, main);
        FrameId grandchild = engine.createFrame(first, child);
        FrameId otherMain = answer(stub::getMainFrame, second);
        assertEquals(main, answer(stub::getParentFrame, target(first, child)));
        // A main frame has no parent, so the answer is the default FrameId with value 0, and the
        // call does not fail.
        assertEquals(FrameId.getDefaultInstance(), answer(stub::getParentFrame, target(first, main)));
        // Only direct children are counted; grandchild 4 hangs under child 3, so the list holds
        // just 3.
        assertEquals(FrameIdList.newBuilder().addFrameIds(child).build(),
                     answer(stub::getChildFrames, target(first, main)));
        assertEquals(main, answer(stub::getFocusedFrame, first));
        // Frames come in creation order, [1, 3, 4]; browser 2's list holds only its own main
        // frame.
        assertEquals(FrameIdList.newBuilder().addAllFrameIds(Arrays.asList(main, child, grandchild))
                                .build(),
                     answer(stub::getAllFrames, first));
        assertEquals(FrameIdList.newBuilder().addFrameIds(otherMain).build(),
                     answer(stub::getAllFrames, second));
    }

    @Test
    void developerToolsReachTheEngineForThatBrowser() {
        // Built from port 9222 and browser id 2.
        assertEquals(StringValue.of("http://localhost:9222/devtools/browser/" + second.getValue()),
                     answer(stub::getRemoteDebuggingUrl, second));
        // The flag changes only on the browser named in the request, as the next assertion on
        // browser 2 shows.
        answer(stub::openDevToolsWindow, first);
        assertTrue(engine.browser(first).devToolsOpen);
        assertFalse(engine.browser(second).devToolsOpen);
        answer(stub::closeDevToolsWindow, first);
        assertFalse(engine.browser(first).devToolsOpen);
        FrameId child = engine.createFrame(first, engine.browser(first).mainFrame());
        answer(stub::viewFrameSource, target(first, child));
        assertEquals(child, engine.browser(first).sourceFrame);
    }

    @Test
    void replaceMisspelledWordSendsTheWordToThatBrowser() {
        answer(stub::replaceMisspelledWord, ReplaceMisspelledWordRequest.newBuilder()
                                                                        .setBrowserId(second)
                                                                        .setWord("receive")
                                                                        .build());
        assertEquals("receive", engine.browser(second).replacementWord);
        // Browser 1 never got a word, so its field keeps its initial null.
        assertNull(engine.browser(first).replacementWord);
    }

    @Test
    void closeAnswersTrueForAnOpenBrowserAndFalseOnceItIsClosed() {
        CloseOptions closeFirst = CloseOptions.newBuilder().setBrowserId(first).build();
        assertEquals(BoolValue.of(true), answer(stub::close, closeFirst));
        // The browser is already removed, and the engine answers false for Close rather than
        // failing.
        assertEquals(BoolValue.of(false), answer(stub::close, closeFirst));
    }

    @Test
    void getBitmapHasTheBrowsersSizeAndGetFaviconTheFavicon() {
        answer(stub::setSize, size(first, 3, 2));
        Bitmap bitmap = answer(stub::getBitmap, first).getBitmap();
        assertEquals(size(3, 2), bitmap.getSize());
        // The blank bitmap has 4 bytes a pixel: 3 * 2 * 4 = 24.
        assertEquals(3 * 2 * 4, bitmap.getPixels().size());
        // The favicon is a fixed 16x16 whatever size the browser has.
        assertEquals(size(16, 16), answer(stub::getFavicon, first).getSize());
    }

    @Test
    void aCallOnAClosedBrowserFailsThroughTheControllerAndGivesNull() {
        answer(stub::close, CloseOptions.newBuilder().setBrowserId(first).build());
        // The engine sets the error No browser 1 and answers null; answer still sees exactly one
        // callback run.
        assertNull(answer(stub::getUserAgent, first));
        assertTrue(controller.failed());
        // The error text names the missing browser's id, here 1.
        assertTrue(controller.errorText().contains(String.valueOf(first.getValue())));
    }

    @Test
    void prototypesAreTheTypesThatTheProtoGivesEachMethod() {
        List<MethodDescriptor> methods = stub.descriptorForType().getMethods();
        // For each of the 46 methods, both prototypes must have the input and output types the
        // service declares; the method name is the failure message.
        assertEquals(46, methods.size());
        for (MethodDescriptor method : methods) {
            assertEquals(method.getInputType(),
                         stub.requestPrototype(method).getDescriptorForType(), method.getName());
            assertEquals(method.getOutputType(),
                         stub.responsePrototype(method).getDescriptorForType(), method.getName());
        }
    }

    @Test
    void methodDescriptorFindsTheMethodOfEachEventAndRequestClass() throws Exception {
        // Covers method indices 18 to 45. Below 30, the class looked up is the response type's own
        // class; from 30 on, it is a nested class named Request inside the request type, loaded by
        // its binary name with a $.
        for (MethodDescriptor method : stub.descriptorForType().getMethods().subList(18, 46)) {
            Class<?> cls = method.getIndex() < 30
                    ? stub.responsePrototype(method).getClass()
                    : Class.forName(stub.requestPrototype(method).getClass().getName() + "$Request");
            assertEquals(Optional.of(method), stub.methodDescriptor(cls), method.getName());
        }
        // Classes that match no method, such as PressKey and String, give empty rather than an
        // error.
        assertEquals(Optional.empty(), stub.methodDescriptor(PressKey.class));
        assertEquals(Optional.empty(), stub.methodDescriptor(String.class));
    }
}
