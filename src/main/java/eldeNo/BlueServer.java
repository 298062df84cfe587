package eldeNo;

import javax.microedition.lcdui.Display;

public class BlueServer extends TemplateMidlet{

    //Create a BlueServerCanvas Object as a displayable
    BlueServerCanvas displayable = new BlueServerCanvas();


    //Perform the tasks
    public void run(){
        // Show the canvas first, then run its drawing loop on a separate thread so this method
        // returns at once.
        Display.getDisplay(this).setCurrent(displayable);           //sets the BlueServerCanvas as the current screen
        Thread t = new Thread(displayable);                         //Creates a new Thread
        t.start();                                                  //Starts the thread
    }

}
