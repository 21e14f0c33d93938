/*
 * Robolectric's ShadowMediaPlayer stands in for the player. The info provider gives every data
 * source an empty MediaInfo, and the create listener collects each shadow in creation order. Two
 * plays must leave the first player at END and the second started; stopping twice after sound is
 * disabled must then end the second without a state error.
 */
package com.evvelix.color.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The colouring screen's background music: one player at a time, stopped whatever the sound setting. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void backgroundMusicKeepsOnePlayerAndAlwaysStops() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SoundPlayer sound = new SoundPlayer(RuntimeEnvironment.getApplication());

        sound.playBgMusic();
        sound.playBgMusic();
        assertEquals(2, players.size());
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());

        // sound switched off while the music plays: stopping still stops it, and twice is harmless
        players.get(1).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        sound.setSoundEnabled(false);
        sound.stopBgMusic();
        sound.stopBgMusic();
        assertEquals(State.END, players.get(1).getState());
    }
}
