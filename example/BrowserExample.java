/*
 * Drives BrowserStub against a BrowserEngine, which serves each call in process and runs the
 * callback before the call returns, so the printed lines come out in call order. Two browsers are
 * made, sized and given user agents, and then every getter is printed for both. Frame-tree,
 * DevTools, frame-source and spell-check calls follow on the first browser, and the second browser
 * is closed twice. One EngineController is shared by every call and is never reset, so once a call
 * fails its error text stays.
 */
import com.teamdev.jxbrowser.browser.internal.rpc.BrowserStub;
import com.teamdev.jxbrowser.browser.internal.rpc.CloseOptions;
import com.teamdev.jxbrowser.browser.internal.rpc.ReplaceMisspelledWordRequest;
import com.teamdev.jxbrowser.browser.internal.rpc.Size;
import com.teamdev.jxbrowser.browser.internal.rpc.TargetFrame;
import com.teamdev.jxbrowser.browser.internal.rpc.UserAgent;
import com.teamdev.jxbrowser.internal.rpc.BrowserId;
import com.teamdev.jxbrowser.internal.rpc.FrameId;
import com.teamdev.jxbrowser.internal.rpc.FrameIdList;
import com.teamdev.jxbrowser.os.internal.rpc.Display;
import engine.BrowserEngine;
import engine.EngineController;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The library's example: it plays the caller of BrowserStub, with the engine stand-in from stubs/
 * at the other end of the channel, and prints what each call answers.
 */
public final class BrowserExample {

    public static void main(String[] args) {
        // Display id 1 is what every getDisplay call prints, and port 9222 goes into each remote
        // debugging URL together with the browser id.
        BrowserEngine engine = new BrowserEngine(Display.newBuilder().setId(1).build(), 9222);
        BrowserStub stub = new BrowserStub(engine);
        EngineController controller = new EngineController();
        // Browser ids and frame ids come from two separate counters that all browsers share. So
        // first is browser 1 with main frame 1, second is browser 2 with main frame 2, and child
        // becomes frame 3 under frame 1.
        BrowserId first = engine.createBrowser();
        BrowserId second = engine.createBrowser();
        FrameId main = engine.browser(first).mainFrame();
        FrameId child = engine.createFrame(first, main);

        int width = 800;
        for (BrowserId browser : new BrowserId[]{first, second}) {
            // Height is width * 3 / 4, so browser 1 gets 800x600; the empty callback ignores the
            // Empty reply.
            stub.setSize(controller, Size.newBuilder().setBrowserId(browser).setSize(
                    com.teamdev.jxbrowser.ui.internal.rpc.Size.newBuilder()
                                                         .setWidth(width)
                                                         .setHeight(width * 3 / 4)).build(),
                         done -> { });
            stub.setUserAgent(controller, UserAgent.newBuilder().setBrowserId(browser)
                                                   .setValue("Agent/" + browser.getValue()).build(),
                              done -> { });
            // 800 + 224 = 1024, and 1024 * 3 / 4 = 768 exactly, so browser 2 gets 1024x768 with no
            // rounding.
            width += 224;
        }
        for (BrowserId browser : new BrowserId[]{first, second}) {
            // Each callback captures this prefix, so every printed line says which browser
            // answered.
            String name = "browser " + browser.getValue() + ": ";
            stub.getSize(controller, browser, size -> System.out.println(
                    name + "size " + size.getWidth() + "x" + size.getHeight()));
            stub.getDisplay(controller, browser, display -> System.out.println(
                    name + "display " + display.getId()));
            stub.getUserAgent(controller, browser, agent -> System.out.println(
                    name + "user agent " + agent.getValue()));
            stub.getMainFrame(controller, browser, frame -> System.out.println(
                    name + "main frame " + frame.getValue()));
            // Prints the same id as the main frame, because the engine answers the main frame for
            // both calls.
            stub.getFocusedFrame(controller, browser, frame -> System.out.println(
                    name + "focused frame " + frame.getValue()));
            // Frames are listed in creation order: [1, 3] for browser 1 and [2] for browser 2.
            stub.getAllFrames(controller, browser, frames -> System.out.println(
                    name + "all frames " + ids(frames)));
            stub.getRemoteDebuggingUrl(controller, browser, url -> System.out.println(
                    name + "remote debugging URL " + url.getValue()));
            // The bitmap is blank at 4 bytes a pixel: 800 * 600 * 4 = 1920000 bytes for browser 1
            // and 1024 * 768 * 4 = 3145728 for browser 2.
            stub.getBitmap(controller, browser, result -> System.out.println(
                    name + "bitmap " + result.getBitmap().getSize().getWidth() + "x"
                            + result.getBitmap().getSize().getHeight() + ", "
                            + result.getBitmap().getPixels().size() + " bytes"));
        }
        TargetFrame mainOfFirst = TargetFrame.newBuilder().setBrowserId(first).setFrameId(main).build();
        // toBuilder keeps browser 1 and swaps only the frame, giving a target for frame 3.
        TargetFrame childOfFirst = mainOfFirst.toBuilder().setFrameId(child).build();
        // Only direct children are listed, so this prints [3], and the next call prints 1 as the
        // parent of frame 3.
        stub.getChildFrames(controller, mainOfFirst, frames -> System.out.println(
                "children of frame " + main.getValue() + ": " + ids(frames)));
        stub.getParentFrame(controller, childOfFirst, frame -> System.out.println(
                "parent of frame " + child.getValue() + ": " + frame.getValue()));
        stub.getFavicon(controller, first, favicon -> System.out.println(
                "favicon " + favicon.getSize().getWidth() + "x" + favicon.getSize().getHeight()));

        // These callbacks read the engine's fields, which already hold the new value because the
        // engine changes them before running the callback; the two calls print true, then false.
        stub.openDevToolsWindow(controller, first, done -> System.out.println(
                "DevTools window open: " + engine.browser(first).devToolsOpen));
        stub.closeDevToolsWindow(controller, first, done -> System.out.println(
                "DevTools window open: " + engine.browser(first).devToolsOpen));
        // Prints 3, the frame whose source was asked for.
        stub.viewFrameSource(controller, childOfFirst, done -> System.out.println(
                "source shown of frame " + engine.browser(first).sourceFrame.getValue()));
        stub.replaceMisspelledWord(controller, ReplaceMisspelledWordRequest.newBuilder()
                                                                           .setBrowserId(first)
                                                                           .setWord("receive")
                                                                           .build(),
                                   done -> System.out.println("misspelled word replaced with "
                                           + engine.browser(first).replacementWord));

        // The same options go to both closes. The first removes browser 2 and answers true; the
        // second finds no browser, and the engine answers false without marking the controller
        // failed.
        CloseOptions closeSecond = CloseOptions.newBuilder().setBrowserId(second).build();
        stub.close(controller, closeSecond, closed -> System.out.println(
                "close browser " + second.getValue() + ": " + closed.getValue()));
        stub.close(controller, closeSecond, closed -> System.out.println(
                "close browser " + second.getValue() + " again: " + closed.getValue()));
        // Browser 2 is gone, so the engine sets the controller's error to No browser 2 and the
        // callback gets null; both are printed.
        stub.getSize(controller, second, size -> System.out.println(
                "size of closed browser: " + size + ", failed: " + controller.errorText()));
    }

    private static List<Integer> ids(FrameIdList frames) {
        // Flattens the list to plain ints for printing, for example [1, 3].
        return frames.getFrameIdsList().stream().map(FrameId::getValue).collect(Collectors.toList());
    }
}
