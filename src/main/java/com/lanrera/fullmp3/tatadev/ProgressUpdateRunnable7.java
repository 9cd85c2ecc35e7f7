/*
 * Redraws the seek bar and elapsed time from the service position, and while playback continues it
 * reposts player.progressRunnable on the progress bar every 1000 ms. With no progress bar it
 * refreshes the whole view instead, and with no service it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable7 implements Runnable {
    
    @Override
    public final void run() {
        
        if(player.service != null) {
            
            if(player.progressBar != null) {
                
                final int position;
                
                /*
                 * draw to progress time view
                 */
                
                if((position = player.service.getPosition()) != -1) {
                    
                    /*
                     * set current progress and time
                     */
                    
                    player.progressBar.setProgress(position);
                    
                    // Example: any position other than -1 is both the bar value and the input to
                    // formatTime.
                    Audio77161.setTimeLabel(player, Audio77161.formatTime(position));
                    
                } else {
                
                    /*
                     * set current progress and time
                     */
                    
                    player.progressBar.setProgress(position);
                    
                    // For -1 the bar still receives -1, while the label is fixed at "0:00" instead
                    // of being formatted.
                    Audio77161.setTimeLabel(player, "0:00");
                    
                }
                
                // The repost happens only while playing, so a pause or stop ends the loop and a
                // new post from elsewhere is needed to restart it.
                if(player.service.isPlaying()) {
                    
                    /*
                     * redo progress runnable
                     */
                    
                    player.progressBar.postDelayed(player.progressRunnable, 1000L);
                    
                }
                
            } else Audio77161.refreshView();
            
        }
        
    }
    
    ProgressUpdateRunnable7(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
