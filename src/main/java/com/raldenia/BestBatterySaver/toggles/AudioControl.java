/*
 * Wraps the AudioManager system service to read and set per-stream volume, read the ringer as a
 * silent/vibrate pair and set it back from such a pair, and open the sound settings screen. Stream
 * types are AudioManager stream constants, forwarded unchanged to the manager.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.model.ToggleState;

public class AudioControl {
    private AudioManager audioManager;

    public AudioControl(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    /**
     * silent marks a silenced state and vibrate marks ringer vibration. Vibrate mode gives (true,
     * true) and silent mode gives (true, false). In normal mode the pair follows the ringer
     * vibrate setting, and VIBRATE_SETTING_ONLY_SILENT gives the same pair as silent. Other modes
     * leave the ToggleState defaults.
     */
    public ToggleState getRingerState() {
        ToggleState toggleState = new ToggleState();
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            toggleState.silent = true;
            toggleState.vibrate = true;
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            toggleState.silent = true;
            toggleState.vibrate = false;
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            switch (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)) {
                case AudioManager.VIBRATE_SETTING_OFF:
                    toggleState.silent = false;
                    toggleState.vibrate = false;
                    break;
                case AudioManager.VIBRATE_SETTING_ON:
                    toggleState.silent = false;
                    toggleState.vibrate = true;
                    break;
                case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
                    toggleState.silent = true;
                    toggleState.vibrate = false;
                    break;
            }
        }
        return toggleState;
    }

    public void setVolume(int streamType, int volume) {
        // FLAG_PLAY_SOUND makes the system play a short sound at the new level; volume is expected
        // between 0 and getMaxVolume for the same stream.
        audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void openSoundSettings(Context context) {
        // Any failure to start the activity, such as no screen answering the action, is swallowed
        // and the call returns normally.
        try {
            Intent soundSettings = new Intent(Settings.ACTION_SOUND_SETTINGS);
            context.startActivity(soundSettings);
        } catch (Exception e) {

        }
    }

    /**
     * ringerOn takes the place of getRingerState's silent flag: (true, true) selects vibrate mode,
     * (false, true) silent mode, and with ringerOn false the ringer is set to normal with the
     * ringer vibrate setting switched on or off to match vibrateOn. Passing back a pair read from
     * getRingerState therefore restores vibrate, silent, and normal mode with vibration on or off.
     */
    public void setRingerMode(boolean vibrateOn, boolean ringerOn) {
        if (vibrateOn && !ringerOn) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_ON);
        } else if (!vibrateOn && !ringerOn) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_OFF);
        }

        // This pair of branches only acts when ringerOn is true and the first pair only when it is
        // false, so exactly one of the four combinations applies per call.
        if (vibrateOn && ringerOn) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (!vibrateOn && ringerOn) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    public int getVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }
}
