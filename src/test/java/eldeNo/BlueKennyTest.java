/*
 * Drives the BlueServer and BlueClient MIDlets end to end in a headless MicroEmulator, with each
 * MIDlet on a fresh BlueCove emulated device. Helpers start a MIDlet on its own stack, poll a
 * condition until it holds, send key presses through the display and sample the painted canvas.
 * The tests check that the server shows its status and that client moves and fire flips reach the
 * server's sprite. They also check that a second client can take over after the first is
 * destroyed, that a resume starts no second client loop, and that a client alone still moves.
 */
package eldeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Runs both MIDlets in MicroEmulator without a window, each on a device of its own on BlueCove's
 * emulated radio.
 */
public class BlueKennyTest {

    @BeforeClass
    public static void startHost() {
        // Starts the emulator host once for the whole class, before any test constructs a MIDlet.
        Headless.main(new String[0]);
    }

    @After
    public void releaseDevices() {
        // Shuts the emulated stacks down after each test, so the next test starts on new devices.
        BlueCoveImpl.shutdown();
    }

    static void await(String what, BooleanSupplier check) throws InterruptedException {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, then checks once more so the
        // failure reflects the final state.
        for (int i = 0; i < 300 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, check.getAsBoolean());
    }

    // The threads that a MIDlet starts take the default device, so each MIDlet is given a new one.
    static <M extends TemplateMidlet> M start(Class<M> type) throws Exception {
        // Order matters: switch this thread to a thread-local stack, drop any stack it already
        // holds, attach a new emulated device, then make that stack the default for the threads
        // the MIDlet starts.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.releaseThreadBluetoothStack();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // The context is in place only while the constructor runs and is cleared straight after,
        // so it does not carry over to the next MIDlet started on this thread.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        M midlet = type.newInstance();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return midlet;
    }

    static BlueServer startServer() throws Exception {
        BlueServer server = start(BlueServer.class);
        // Returns only once the server reports its port open, so a client started afterwards has
        // something to find.
        await("server's port open", () -> "Port open and waiting".equals(server.displayable.status));
        return server;
    }

    static BlueClient connect(BlueServer server) throws Exception {
        BlueClient client = start(BlueClient.class);
        // Waits on the server's status rather than the client's, because the server sets this
        // string once it has accepted the connection.
        await("client connected", () -> "Incoming client connected".equals(server.displayable.status));
        return client;
    }

    // A key pressed and released between two frames, then time for a frame and its sending.
    static void press(MIDlet midlet, int action) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        int key = ((Canvas) display.getCurrent()).getKeyCode(action);
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(300);
    }

    static void awaitAt(Sprite sprite, int x, int y) throws InterruptedException {
        await("sprite at " + x + "," + y, () -> sprite.getX() == x && sprite.getY() == y);
    }

    static void assertStatusDrawn(GameCanvas canvas) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        // Covers the bottom eight rows across the full width; for example, a 240 px wide canvas
        // gives 1920 values.
        int[] bottom = new int[screen.getWidth() * 8];
        screen.getRGB(bottom, 0, screen.getWidth(), 0, screen.getHeight() - 8, screen.getWidth(), 8);
        boolean text = false;
        for (int pixel : bottom) {
            // Alpha is masked off, so any pixel whose RGB is 0 counts as black text.
            text |= (pixel & 0xFFFFFF) == 0;
        }
        assertTrue("black status text at the bottom", text);
    }

    @Test
    public void serverOpensThePortAndShowsItsStatus() throws Exception {
        BlueServer server = startServer();
        Thread.sleep(300);
        assertStatusDrawn(server.displayable);
    }

    @Test
    public void arrowKeysMoveTheClientAndTheServerFollows() throws Exception {
        BlueServer server = startServer();
        BlueClient client = connect(server);
        Sprite mine = client.displayable.kenny;
        int x = mine.getX(), y = mine.getY();
        press(client, Canvas.RIGHT);
        awaitAt(mine, x + 5, y);
        press(client, Canvas.DOWN);
        awaitAt(mine, x + 5, y + 5);
        // Each press moves 5 px, so the server's copy must also end at x + 5, y + 5, which shows
        // that both moves crossed the link.
        awaitAt(server.displayable.kenny, x + 5, y + 5);
    }

    // MicroEmulator mirrors a 69 px frame about 35 rather than 34, so a mirror may move a sprite by 1.
    static void assertInStep(Sprite mine, Sprite theirs) {
        assertTrue(mine.getX() + "," + mine.getY() + " ~ " + theirs.getX() + "," + theirs.getY(),
                Math.abs(mine.getX() - theirs.getX()) <= 1 && mine.getY() == theirs.getY());
    }

    @Test
    public void fireMirrorsTheClientAndTheServerStaysInStep() throws Exception {
        BlueServer server = startServer();
        BlueClient client = connect(server);
        Sprite mine = client.displayable.kenny, theirs = server.displayable.kenny;
        press(client, Canvas.FIRE);
        // Each FIRE toggles flip, from 0 to 1 and back to 0.
        assertEquals(1, client.displayable.flip);
        assertInStep(mine, theirs);
        press(client, Canvas.FIRE);
        assertEquals(0, client.displayable.flip);
        assertInStep(mine, theirs);
    }

    @Test
    public void aDestroyedClientLeavesAndTheNextOneDrives() throws Exception {
        BlueServer server = startServer();
        // Destroying the client makes the server report that it left and frees it to accept the
        // next client.
        MIDletBridge.getMIDletAccess(connect(server)).destroyApp(true);
        await("client left", () -> "Client left".equals(server.displayable.status));
        BlueClient next = connect(server);
        press(next, Canvas.LEFT);
        Sprite mine = next.displayable.kenny;
        // The server's sprite must match wherever the LEFT press left the new client's sprite.
        awaitAt(server.displayable.kenny, mine.getX(), mine.getY());
    }

    static int loops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                // Counts stack frames whose text names BlueClientCanvas.run, across all live
                // threads.
                loops += call.toString().contains("BlueClientCanvas.run") ? 1 : 0;
            }
        }
        return loops;
    }

    @Test
    public void resumeAfterPauseStartsNoSecondLoop() throws Exception {
        // Client loops from earlier tests may still be running, so the check is relative to this
        // baseline.
        int before = loops();
        BlueClient client = start(BlueClient.class);
        MIDletBridge.getMIDletAccess(client).pauseApp();
        MIDletBridge.getMIDletAccess(client).startApp();
        Thread.sleep(300);
        // Exactly one more loop shows that the started flag made the second startApp skip run().
        assertEquals(before + 1, loops());
    }

    @Test
    public void clientWithoutServerStillMovesAndSendsNothing() throws Exception {
        BlueClient client = start(BlueClient.class);
        // Longer than the search that bluecove.emulator.properties sets.
        Thread.sleep(3000);
        Sprite mine = client.displayable.kenny;
        int x = mine.getX(), y = mine.getY();
        // Puts known text in the status line so that the paint check has something to find.
        client.displayable.setStatus("alone");
        press(client, Canvas.RIGHT);
        awaitAt(mine, x + 5, y);
        // No server was found, so the talker never opened an output stream.
        assertNull(client.displayable.talker.out);
        assertStatusDrawn(client.displayable);
        MIDletBridge.getMIDletAccess(client).destroyApp(true);
    }
}
