package com.eltelor.common.util;

/**
 * This thread writes a mask (asterisks, or shifting random characters)
 * over the password prompt on the command line while a password is read.
 */
public class PasswordMaskThread extends Thread {
        
        /**
         * Polled by run() between 25 ms sleeps, so the thread ends within about one cycle after
         * quit.
         */
        public volatile boolean stop = false; // turn on and turn off variable
        
        private String[] masks;
        
        private boolean useShiftingMask;
        
        // index for retrieving the masks
        private int index;
        
        /**
         * constructor, uses a fixed mask
         */
        public PasswordMaskThread() {
                this(false);
        }
        
        /**
         * constructor, sets up the masks
         * @param useShiftingMasks indicates whether or not we want shifting masks
         */
        public PasswordMaskThread(boolean useShiftingMasks) {
                // build masks before the thread starts so run() does no
                // random number generation
                if (useShiftingMasks) {
                        // Built only for shifting masks; with a fixed mask the array stays null
                        // and run() never reads it.
                        masks = new String[20]; // build array to hold the masks
                        // build 20 masks with random characters
                        for (int i = 0; i < masks.length; i++) {
                                masks[i] = "";
                                // 10 characters in the range [33 - 122]
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                                masks[i] += (char) (Math.random() * (90d - 0d) + 33d);
                        }
                } 

                useShiftingMask = useShiftingMasks;
                index = 0;
        }
        
        public void run() {
                int sleepCycle = 25; // 25 ms

                                while (!stop) {
                                        try {
                                                // An interrupt is ignored; only stop ends the loop.
                                                sleep(sleepCycle);
                                        } catch (InterruptedException e1) {
                                        }
                                
                                        // "\r" returns to the line start so the mask overwrites typed text
                                        if (useShiftingMask) {
                                                // The second prompt puts the cursor back just after
                                                // "Password: ". Rechecking stop skips a last print
                                                // if quit came during the sleep.
                                                if (!stop) System.out.print("\rPassword: "+masks[index]+"\rPassword: ");
                                                // Cycles through the 20 masks.
                                                index = (index + 1) % masks.length;
                                        } else {
                                                // print non-shifting mask
                                                if (!stop) System.out.print("\rPassword: **********\rPassword: ");
                                        }
                                        
                                        System.out.flush();
                                }
        }

        /**
         * quit the thread
         */
        public void quit() {
                // Does not wait for the thread; a caller can join() to be sure nothing more is
                // printed.
                stop = true;
                return;
        }
        
}
