/*
 * Runs on its own thread: it makes the device discoverable, opens a serial-port Bluetooth service,
 * and serves one client at a time. It reads each client's (x, y, flip) updates and passes them to
 * the canvas through setKenny, showing each stage as the canvas status text. When a client's
 * stream fails, it closes that connection and waits for the next client.
 */
package eldeNo;

import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

class BlueServerListener implements Runnable {

    LocalDevice local;
    StreamConnectionNotifier notifier;
    StreamConnection conn;
    DataInputStream in;
    BlueServerCanvas canvas;

    public BlueServerListener(BlueServerCanvas serverCanvas){
        canvas = serverCanvas;
    }


    public void run() {
        try {

            //Get Local Device
            local = LocalDevice.getLocalDevice();

            //Make the device discoverable
            if (!local.setDiscoverable(DiscoveryAgent.GIAC)) {
                canvas.setStatus("Failed to change to the discoverable mode");
            }else {
                // The UUID matches the one the client looks up with selectService.
                notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:86b4d249fb8844d6a756ec265dd1f6a3");
                canvas.setStatus("Port open and waiting");
                for (; ; ) {
                    // Blocks until a client connects.
                    conn = notifier.acceptAndOpen();
                    canvas.setStatus("Incoming client connected");
                    in = conn.openDataInputStream();
                    while (true) {
                        try {
                            while (true) {
                                // Each update is three 4-byte ints (12 bytes), in the order the
                                // client's talk writes them.
                                int x = in.readInt();
                                int y = in.readInt();
                                int flip = in.readInt();

                                //Pass the new coordinates you received to the canvas
                                canvas.setKenny(x, y, flip);
                            }
                        } catch (Exception e1) {
                            // Any exception ends this client's session, including the EOFException
                            // readInt throws when the client closes.
                            canvas.setStatus("Client left");
                            // Closing the connection to try again
                            in.close();
                            conn.close();
                            // Returns to the accept loop to serve the next client.
                            break;
                        }
                    }

                }

            }

        } catch(BluetoothStateException e){
            System.err.println("BluetoothStateException: ");
            System.err.println(e.getMessage());
        }catch(IOException e){
            System.err.println("IOException: ");
            System.err.println(e.getMessage());
        }
    }


}
