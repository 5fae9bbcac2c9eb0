/*
 * Fades out the shared static player on a new thread, lowering its volume by 0.05 every 200 ms
 * (about four seconds from full volume), then stops and releases it.
 */
package the.mastermind.free;

import android.media.MediaPlayer;

public class BackgroundMusic {
	static MediaPlayer mediaPlayer;
	public static void fadeOutAndStop()
	{
		Thread worker = new Thread()
		{@Override
			public void run() {
				try
				{
				if(mediaPlayer!=null&&mediaPlayer.isPlaying())
				{float f = 1.0f;
					while(f> 0)
					{
						
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						f-=.05f;
						  mediaPlayer.setVolume(f,f);
					}
					
					// After release the same player object cannot be started again.
					mediaPlayer.stop();
					mediaPlayer.release();
				}	
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
		}};
		if(!worker.isAlive()){
			worker.start();
		}
		
		
		
	}
}
