/*
 * Each run tells the controller's player to update its state and then its views, in that order.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerRefreshTask implements Runnable {
   final PlaybackController controller;

   PlayerRefreshTask(PlaybackController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.player.updateState();
      this.controller.player.updateViews();
   }
}
