/*
 * Looping ambient client sound that follows the local player and eases its volume toward a target
 * on each update, stepping up by the fade-in speed and down by the fade-out speed. Callers steer
 * it through setShouldPlay and setTargetVolume. It ends once it has faded out after a stop
 * request, or at once when the player is gone or in a world other than the one captured at
 * construction.
 */
package com.brivozo.client.audio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class AmbientLoopSound extends MovingSound {
    private static final float DEFAULT_FADE = 0.008F;
    private static final float MIN_VOLUME = 0.001F;

    private final World world;
    private final float fadeInSpeed;
    private final float fadeOutSpeed;
    private float targetVolume;
    private boolean shouldPlay = true;

    public AmbientLoopSound(SoundEvent soundEvent, EntityPlayer player, float volume) {
        this(soundEvent, player, volume, DEFAULT_FADE, DEFAULT_FADE);
    }

    public AmbientLoopSound(SoundEvent soundEvent, EntityPlayer player, float volume,
            float fadeInSpeed, float fadeOutSpeed) {
        super(soundEvent, SoundCategory.AMBIENT);

        // Captured once. A null player leaves this null, and the next update then ends the sound
        // because a live player's world is never null.
        this.world = player != null ? player.field_70170_p : null;
        this.targetVolume = volume;

        // Zero or negative speeds fall back to the default, so a fade can never stall or run
        // backwards.
        this.fadeInSpeed = fadeInSpeed > 0.0F ? fadeInSpeed : DEFAULT_FADE;
        this.fadeOutSpeed = fadeOutSpeed > 0.0F ? fadeOutSpeed : DEFAULT_FADE;

        this.field_147659_g = true;
        this.field_147665_h = 0;

        // Track begins silent so fades work smoothly.
        this.field_147662_b = MIN_VOLUME;
        this.field_147663_c = 1.0F;
        this.field_147666_i = ISound.AttenuationType.NONE;
        this.field_147668_j = false;

        if (player != null) updatePosition(player);
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
        // Resuming clears the finished flag, so a sound that has faded out can play again.
        if (shouldPlay) this.field_147668_j = false;
    }

    public void setTargetVolume(float targetVolume) {
        this.targetVolume = targetVolume;
    }

    public boolean isFinished() {
        return field_147668_j;
    }

    @Override
    public void func_73660_a() {
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;

        if (player == null || player.field_70170_p == null || player.field_70170_p != world) {
            field_147668_j = true;
            field_147662_b = 0.0F;
            return;
        }

        updatePosition(player);

        float goal = shouldPlay ? targetVolume : 0.0F;

        // Volume moves at most one step per update and never overshoots the goal: from 0.001
        // toward 0.5 at 0.008 takes 63 updates (0.499 / 0.008 = 62.4, rounded up).
        if (field_147662_b < goal) {
            field_147662_b = Math.min(goal, field_147662_b + fadeInSpeed);
        } else if (field_147662_b > goal) {
            field_147662_b = Math.max(goal, field_147662_b - fadeOutSpeed);
        }

        // Only a stop request ends the sound. A sound stopped while still at its starting 0.001
        // finishes on the next update.
        if (!shouldPlay && field_147662_b <= MIN_VOLUME) {
            field_147662_b = 0.0F;
            field_147668_j = true;
        }
    }

    private void updatePosition(EntityPlayer player) {
        if (player == null) return;
        field_147660_d = (float) player.field_70165_t;
        field_147661_e = (float) player.field_70163_u;
        field_147658_f = (float) player.field_70161_v;
    }
}
