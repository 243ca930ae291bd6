/*
 * Loads a looping MIDI track from a bundled resource into one shared static player and offers
 * static controls to start, stop and release it. The constructor must run first; without a player,
 * play only sets the volume and the flag, while stop and close return at once. Play and stop keep
 * GameCanvas.musicPlaying in step with playback.
 */
package main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The MusicPlayer class is responsible for playing the background music
 */
public final class MusicPlayer {
	private static Player player;
	public static VolumeControl volumeControl;
	public static int volume = 0;
	public MusicPlayer(GameCanvas c) {
		InputStream is = getClass().getResourceAsStream("/melody.mid");
		try {
			player = Manager.createPlayer(is, "audio/midi");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException me) {
			me.printStackTrace();
		}
		if (player == null) {
			return;
		}
		// A loop count of -1 makes the track repeat without end.
		player.setLoopCount(-1);
		try {
			player.prefetch();
		} catch (MediaException me) {
			me.printStackTrace();
		}
		try {
			player.realize();
		} catch (MediaException me) {
			me.printStackTrace();
		}
		// This may be null where volume control is unsupported, so every use checks it.
		volumeControl = (VolumeControl) player.getControl("VolumeControl");
		if (volumeControl != null) {
			volumeControl.setLevel(50);
		}
		try {
			is.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	public static void play() {
		if (volumeControl != null) {
			// Maps volume to the 0–100 level range, e.g. volume 5 gives level 50; the default 0 is
			// silent.
			volumeControl.setLevel(volume * 10);
		}
		GameCanvas.musicPlaying = true;
		if (player == null) {
			return;
		}
		try {
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	public static void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
			GameCanvas.musicPlaying = false;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	public static void close() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
			player.close();
			// Clearing both fields makes later play, stop and close calls return early until a new
			// MusicPlayer is built.
			volumeControl = null;
			player = null;
			System.gc();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
