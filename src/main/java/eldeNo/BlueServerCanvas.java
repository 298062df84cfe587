package eldeNo;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Server side: draws the sprite at whatever position and flip the listener thread last received.
 */
public class BlueServerCanvas extends GameCanvas implements CommandListener, Runnable{

    Sprite kenny;
    int kennyX, kennyY, flip;
    String status;



    public BlueServerCanvas(){
        super(true);
        status = "";
    }

    void createSprites(){
        Image img;
        try{
            img = Image.createImage("/eldeNo/kenny.png");
            kenny = new Sprite(img,69,80);
            kenny.setPosition(0,0);

            kenny.defineReferencePixel(69/2,80/2);

            kennyY = 0;  //Initial X and Y positions for kenny
            kennyX = 0;
            flip = 0;

        }catch(IOException io){
            System.err.println("kenny.png not found!");
            //Exit the midlet if kenny not found
            System.exit(-1);
        }
    }

    //Method to set the new status on the screen
    public void setStatus(String s){
        status = s;
    }

    //Method that receives new coordinates for kenny and updates on screen
    public synchronized void setKenny(int x, int y, int flip){
        this.kennyX = x;
        this.kennyY = y;
        kenny.setPosition(x,y);

        // Only 1 mirrors the sprite, and any other value shows it unflipped.
        if(flip == 1){
            kenny.setTransform(Sprite.TRANS_MIRROR);
        }else{
            kenny.setTransform(Sprite.TRANS_NONE);
        }
    }

    public void run(){
        //Get the graphcis of the current GameCanvas object
        Graphics g = this.getGraphics();

        //Make a new thread to listen for the client connection
        Thread listenerThread = new Thread(new BlueServerListener(this));
        listenerThread.start();

        //Initialize the sprite
        createSprites();

        //Main loop
        while(true){

            //FRAME DRAWING
            // Draw a white background
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            // The sprite is drawn before the status text, so the text stays readable on top of it.
            // The lock keeps the listener's setKenny from changing the sprite while it is drawn.
            synchronized(this){
                kenny.paint(g);
            }

            //Draw the status text at the bottom of the screen
            g.setColor(0,0,0);
            g.drawString(this.status,0,this.getHeight(),Graphics.BOTTOM|Graphics.LEFT);


            // Flush all graphics of the back buffer to the screen
            this.flushGraphics();

            //Sleep for 80 milliseconds
            try {
                // A fixed 80 ms pause regardless of draw time gives at most about 12 frames per
                // second, and received positions show on the next frame.
                Thread.sleep(80);
            }catch(Exception e){
                //do nothing
            }

        }

    }//End of run method

    public void commandAction(Command c, Displayable d){
    }

}
