package eldeNo;

import javax.microedition.lcdui.Display;

public class BlueClient extends TemplateMidlet{

    //Create a BlueClientCanvas Object as a displayable
    BlueClientCanvas displayable = new BlueClientCanvas();

    //Perform the tasks
    public void run(){
        // Show the canvas first, then run its game loop on a separate thread so this method
        // returns at once.
        Display.getDisplay(this).setCurrent(displayable);           //sets the BlueClientCanvas as the current screen
        Thread t = new Thread(displayable);                         //Creates a new Thread
        t.start();                                                  //Starts the thread
    }

    //Close the connection, so that the server sees the client leave
    public void destroyApp(boolean unconditional){
        displayable.talker.close();
    }
}
