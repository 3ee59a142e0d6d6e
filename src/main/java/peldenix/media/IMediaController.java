/*
 * Declares what a media controller view must offer: showing and hiding it, anchoring it to a view,
 * enabling it, and binding it to a MediaPlayerControl.
 */
package peldenix.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
	public abstract void hide();
	public abstract boolean isShowing();


	public abstract void setAnchorView(View view);


	public abstract void setEnabled(boolean enabled);


	public abstract void show(int timeout);


	public abstract void setMediaPlayer(MediaController.MediaPlayerControl player);

	public abstract void showOnce(View view);
	public void show();

}
