package eldeNo;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Opens the client's single Bluetooth connection and writes position updates to it.
 */
class BlueClientTalker implements Runnable {

    LocalDevice local;
    StreamConnection conn;
    DataOutputStream out;
    BlueClientCanvas canvas;
    DiscoveryAgent agent;

    public BlueClientTalker(BlueClientCanvas clientCanvas){
        canvas = clientCanvas;
    }


    public void run() {
        try {

            //Get Local Device
            local = LocalDevice.getLocalDevice();
            agent = local.getDiscoveryAgent();
            // Blocks while searching nearby devices, and returns null when none offers this UUID,
            // which must match the server's URL.
            String connectionString = agent.selectService(new UUID("86b4d249fb8844d6a756ec265dd1f6a3", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);


            // On null nothing retries and out stays null, so every later talk call returns without
            // sending.
            if (connectionString != null){
                conn = (StreamConnection)Connector.open(connectionString);
                out  = conn.openDataOutputStream();
            }


        } catch(BluetoothStateException e){
             System.err.println("BluetoothStateException: ");
             System.err.println(e.getMessage());
        }catch(IOException e){
            System.err.println("IOException: ");
            System.err.println(e.getMessage());
        }
    }

    //Method called to send new coordinates to server
    public void talk(int x, int y, int flip){

        //Nothing to send to until the connection is open
        if (out == null) {
            return;
        }

        // Each update is twelve bytes in the order x, y, flip, and the server reads them in the
        // same order.
        try {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(flip);
            // The connection's stream may buffer, so the update is pushed out at once.
            out.flush();
        }catch(IOException io){
            System.err.println("Failed to send coordinates to server");
        }

    }

    //Method to close the socket
    public void close(){

        //Nothing to close when no server was found
        if (out == null) {
            return;
        }

        try{
            out.close();
            conn.close();
        }catch(IOException io){
            System.err.println("Failed to close connections to server");
        }
    }
}
