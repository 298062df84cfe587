/*
 * Runs a subclass's run() at most once per instance, however often the host calls startApp; pause
 * and destroy do nothing here.
 */
package eldeNo;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that BlueServer and BlueClient extend: the host's first startApp runs the subclass's
 * run() once.
 */
public abstract class TemplateMidlet extends MIDlet{

    boolean started;

    //Perform the tasks
    public abstract void run();

    public void startApp(){
        // A resume after pauseApp calls startApp again, and must not start a second loop.
        if(!started){
            // Set before run(), so a later startApp skips run() even if run() has not returned.
            started = true;
            run();
        }
    }

    public void pauseApp(){
    }

    public void destroyApp(boolean unconditional){
    }
}
