/*
 * Notifies a listener once an audio/video fragment has been created.
 */
package it.ixdevex.muam.cubeimmersive;

import it.ixdevex.muam.fragment.AudioVideoFragment;

public interface AudioVideoCallback {
    void onCreateAudioFragment(AudioVideoFragment fragment);
}
