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
 * Client side: reads keys, moves the sprite locally and sends each new position and flip state to
 * the server.
 */
public class BlueClientCanvas extends GameCanvas implements CommandListener, Runnable{

    Sprite kenny;
    int kennyX, kennyY, flip;
    int kennySpeed = 5;
    BlueClientTalker talker;
    String status;



    public BlueClientCanvas(){
        // Passing true suppresses key events, so input comes only from polling getKeyStates.
        super(true);
        status = "";
    }

    void createSprites(){
        Image img;
        try{
            img = Image.createImage("/eldeNo/kenny.png");
            // Each frame is 69 by 80 pixels, and the image size must be a multiple of these.
            kenny = new Sprite(img,69,80);
            kenny.setPosition(0,0);

            // The frame's centre is the reference pixel, so a mirror leaves the sprite in place.
            // These are the integer halves of the frame size: 69/2 is 34 and 80/2 is 40.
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


    public void run(){

        //Get the graphcis of the current GameCanvas object
        Graphics g = this.getGraphics();

        //Initialize the thread, pass this canvas and make it start
        talker = new BlueClientTalker(this);
        // Connection setup runs on its own thread, and talk drops updates until it finishes.
        Thread talkerThread = new Thread(talker);
        talkerThread.start();


        //Initialize the sprite
        createSprites();


        //Main LOOP
        while(true) {

            //Store the millisecond time at the beginning of the loop
            long start = System.currentTimeMillis();

            // Scanning for key presses and taking actions accordingly
            int keyStates = this.getKeyStates();

            // Up or down
            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                kenny.move(0,-kennySpeed); //Move kenny up by 5
                // Read back the absolute position, because the server places its sprite at exactly
                // these coordinates.
                kennyX = kenny.getX();
                kennyY = kenny.getY();

                //Send new coordinates to server via socket
                talker.talk(kennyX,kennyY,flip);

            } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                kenny.move(0,kennySpeed); //Move kenny down by 5
                kennyX = kenny.getX();
                kennyY = kenny.getY();

                //Send new coordinates to server via socket
                talker.talk(kennyX,kennyY,flip);

            } else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                kenny.move(-kennySpeed,0); //Move kenny left by 5
                kennyX = kenny.getX();
                kennyY = kenny.getY();

                //Send new coordinates to server via socket
                talker.talk(kennyX,kennyY,flip);

            } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                kenny.move(kennySpeed,0); //Move kenny right by 5
                kennyX = kenny.getX();
                kennyY = kenny.getY();

                //Send new coordinates to server via socket
                talker.talk(kennyX,kennyY,flip);

            } else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                // This runs on every frame the key is held, so holding fire toggles the flip every
                // 40 ms.
                if(flip == 0){
                    //Flip horizontally
                    kenny.setTransform(Sprite.TRANS_MIRROR);
                    flip = 1;
                }else{
                    flip = 0;
                    kenny.setTransform(Sprite.TRANS_NONE);
                }

                //Send new coordinates to server via socket
                talker.talk(kennyX,kennyY,flip);

            }

            //FRAME DRAWING
            // Draw a white background
            g.setColor(255, 255, 255);
            // Draws into the off-screen buffer, and nothing reaches the display until
            // flushGraphics.
            g.fillRect(0, 0, getWidth(), getHeight());

            //Draw the status text at the bottom of the screen
            g.setColor(0,0,0);
            g.drawString(this.status,0,this.getHeight(),Graphics.BOTTOM|Graphics.LEFT);


            //Paint the sprite AFTER filling the background with white
            kenny.paint(g);


            // Flush all graphics of the back buffer to the screen
            this.flushGraphics();


            //Here we calculate the time difference between the start of the beginning of the loop and the time we flushed graphics
            try {
                //Store current time
                long stop = System.currentTimeMillis();

                //Difference in milliseconds
                long elapsed = stop - start;
                System.out.println(elapsed);

                //If stop - start is less than 40 millisec stop for (40 - elapsed) millisec
                if ((stop - start) < 40) {
                    Thread.sleep(40 - elapsed);
                }

                // Prints how long the sleep actually took.
                System.out.println(System.currentTimeMillis() - stop);
            }catch(Exception e){
                //do nothing
            }
        }

    }//End of run method

    public void commandAction(Command c, Displayable d){
    }
}
