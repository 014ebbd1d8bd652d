/*
 * Manages sound effects, background music and vibration through a lazily created shared instance.
 * initSounds must run with a Context before any effect, BGM volume or vibrate call, because it
 * creates the SoundPool, AudioManager and Vibrator and loads each effect into a map from
 * SoundEffect to SoundPool sound id. Effects play at the music stream's current volume as a
 * fraction of its maximum and only while isSEOn is set. Music uses a single MediaPlayer that is
 * released and recreated on each track change, gated by isBGMOn. vibrate runs only while
 * isVibrateOn is set.
 */
package com.fenbenia.burgeriDream;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

import org.cocos2d.nodes.Director;

public class SoundMgr {
	
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private Context mContext;      // 从Activity中传进来
	private static SoundMgr _sharedSoundMgr;

	/**
	 * Filled by addSound; holds ids only for effects loaded in initSounds.
	 */
	private HashMap<SoundEffect, Integer> mSoundPoolMap;
	
	private Vibrator vibrator;
	
	private MediaPlayer mediaPlayer;
	
	public boolean isSEOn;
	public boolean isBGMOn;
	
	/**
	 * Not set in the constructor, so it starts as false until setVibrate_OnOff is called.
	 */
	public boolean isVibrateOn;

	
	public enum BGM { 
		BGM_NONE,
		BGM_MAIN,
		BGM_GAMEOVER,
		BGM_COUNT
	}
	
	public enum SoundEffect {
		SE_Click,
		SE_bad,
		SE_cancal,
		SE_cheer,
		SE_click,
		SE_countdown,
		SE_door_bell,
		SE_end,
		SE_game_over,
		SE_materials,
		SE_money,
		SE_ready,
		SE_wrong,
		SE_yeah,
		SE_COUNT
	}
	
	/**
	 * Remembers the requested track even while music is off, so switching music back on can
	 * restart it.
	 */
	private BGM curBGM;
	
	public static SoundMgr sharedSoundMgr()
	{
		synchronized (GameController.class) {
			if (_sharedSoundMgr == null) {
				_sharedSoundMgr = new SoundMgr();
			}
			return _sharedSoundMgr;
		}
	}
	
	protected SoundMgr() {
		synchronized (SoundMgr.class) {
			isSEOn = true;
			isBGMOn = true;
			curBGM = BGM.BGM_NONE;
		}
	}
	
	public void initSounds(Context theContext) {
		mContext = theContext;
		vibrator = (Vibrator) Director.sharedDirector().getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		//取得系統音訊硬體資料, 以便調整成適當的音量值
		mSoundPool = new SoundPool(4, 
									AudioManager.STREAM_MUSIC, 
									0);
		mSoundPoolMap = new HashMap<SoundEffect, Integer>();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

		// 將音效以id加入HashMap中
		addSound(SoundEffect.SE_Click, R.raw.click);
		addSound(SoundEffect.SE_bad, R.raw.bad);
		addSound(SoundEffect.SE_cancal, R.raw.cancel);
		addSound(SoundEffect.SE_cheer, R.raw.cheer);
		addSound(SoundEffect.SE_countdown, R.raw.countdown);
		addSound(SoundEffect.SE_door_bell, R.raw.door_bell);
		addSound(SoundEffect.SE_end, R.raw.end);
		addSound(SoundEffect.SE_game_over, R.raw.game_over);
		addSound(SoundEffect.SE_materials, R.raw.materials);
		addSound(SoundEffect.SE_money, R.raw.money);
		addSound(SoundEffect.SE_ready, R.raw.ready);
		addSound(SoundEffect.SE_wrong, R.raw.wrong);
		addSound(SoundEffect.SE_yeah, R.raw.yeah);
	}
	
	public void addSound(SoundEffect index, int SoundID) {
		// SoundPool loads asynchronously with priority 1; the returned sound id is stored under
		// the enum key.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * 播放聲音
	 * @param index 第幾個音效*/
	public void playSound(SoundEffect index) {
	
		if (isSEOn) { 
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// E.g. stream volume 9 of a maximum 15 gives 0.6, used for both left and right
			// channels.
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Priority 1, loop 0 plays once, rate 1f is normal speed.
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
		}
	}
	
	public void playLoopedSound(SoundEffect index) {
	
		if (isSEOn) { 
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A loop value of -1 repeats until stopped.
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
		}
	}
	
	public void stopSound(SoundEffect index) {
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.stop(mSoundPoolMap.get(index));
	}
	
	
	public void playBGM(BGM index, boolean force) {
		// The player is rebuilt only when the track changes or force is true, so repeated calls
		// for the same track keep it playing uninterrupted.
		if (curBGM != index || force) {
				
			if (mediaPlayer != null) {
				
				mediaPlayer.stop(); //Something is playing, then stop!
				// The old player is released, and a new one is created for the next track.
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			// Stored before the isBGMOn check, so the track is remembered even when music is off.
			curBGM = index;
	
				
			if (isBGMOn) {
			
				// BGM_NONE and BGM_COUNT create no player, which leaves the music silent.
				switch(curBGM) {
					case BGM_MAIN:
						mediaPlayer =MediaPlayer.create(Director.sharedDirector().getActivity(), R.raw.solution);
						mediaPlayer.setLooping(true);
						break;
					case BGM_GAMEOVER:
						mediaPlayer =MediaPlayer.create(Director.sharedDirector().getActivity(), R.raw.game_over);
						mediaPlayer.setLooping(false);
						break;
					default:
						break;
				}
				
				// MediaPlayer.create returns null when it fails, so start is skipped then.
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				
			}
		}
	}
	
	public boolean SwitchSE_OnOff() {
		setSE_OnOff(!isSEOn);
		return isSEOn;
	}
	
	/**
	 * Stops but does not release the player; the next playBGM call releases it.
	 */
	public void stopBGM() {
	    if (mediaPlayer != null && mediaPlayer.isPlaying())
	        mediaPlayer.stop();		
	}

	public boolean SwitchBGM_OnOff() {
		setBGM_OnOff(!isBGMOn);
		
		// Turning music off stops the player; turning it on forces playBGM to rebuild and start
		// the remembered track.
		if (!isBGMOn) {
		    if (mediaPlayer != null && mediaPlayer.isPlaying())
		        mediaPlayer.stop();
		} else {
			playBGM(curBGM, true);
		}
		return isBGMOn;
	}
	
	public void setSE_OnOff(boolean value) {
		isSEOn = value;
	}
	
	public void setBGM_OnOff(boolean value) {
		isBGMOn = value;
	}
	
	public void setVibrate_OnOff(boolean value) {
		isVibrateOn = value;
	}
	
	public boolean getIsSEOn() {
		return isSEOn;
	}
	
	public boolean getIsBGMOn() {
		return isBGMOn;
	}
	
	public boolean getIsVibrateOn() {
		return isVibrateOn;
	}
	
	public void vibrate() {
		if (isVibrateOn) {
			// Vibrates for 100 milliseconds.
			vibrator.vibrate(100); 
		}
		
	}
}
