package drarilix.ycj.yjplay.defaults;

import com.picture.lib.PictureVideoPlayActivity;

/**
 * Plays an online video; all behaviour comes from PictureVideoPlayActivity.
 */
public class VideoPlayActivity extends PictureVideoPlayActivity {

}
