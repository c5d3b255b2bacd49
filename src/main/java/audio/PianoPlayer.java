/*
 * Plays named note sounds through a SoundPool of at most eight streams. On first use, a name's raw
 * resource is loaded and its sound id is cached. That first play waits for the load listener,
 * which takes the volume stored for the id and plays only if loading succeeded.
 */
package audio;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 乐器音符播放，音符按名字在 res/raw 中查找
 */
public class PianoPlayer {
    private final Context context;
    private final SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();
    // 正在加载的音符，加载完成后按记下的音量播放
    private final Map<Integer, Float> pendingVolumes = new HashMap<>();

    public PianoPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder().setMaxStreams(8).build();
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
            Float volume = pendingVolumes.remove(soundId);
            if (status == 0 && volume != null) {
                pool.play(soundId, volume, volume, 1, 0, 1f);
            }
        });
    }

    public void play(String name, float volume) {
        Integer soundId = soundIds.get(name);
        if (soundId != null) {
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
            return;
        }
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // An unknown name yields 0 and is dropped, so nothing plays and nothing is cached.
        if (resId == 0) {
            return;
        }
        soundId = soundPool.load(context, resId, 1);
        soundIds.put(name, soundId);
        pendingVolumes.put(soundId, volume);
    }
}
