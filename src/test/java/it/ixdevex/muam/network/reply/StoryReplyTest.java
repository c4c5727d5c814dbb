/*
 * Checks the story reply model outside any screen: a translated reply has to come back whole from
 * a Parcel, the story engine must keep its step when asked for an unknown one, stories must be
 * translated under the Italian locale, and a request must stream the same body it returns as
 * bytes. read() parses the stub files through CustomRequest.elabResponse and its Gson, the same
 * path the app uses for server replies.
 */
package it.ixdevex.muam.network.reply;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Audio;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.query.NomaQuery;
import it.ixdevex.muam.network.volley.CustomRequest;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StoryReplyTest {

    /** The translated story reply crosses a Parcel (to the cube) whole. */
    @Test
    public void translatedStoryReplySurvivesAParcel() throws Exception {
        NomaStoryReply reply = (NomaStoryReply) read(NomaStoryReply.class, "s1.json");
        reply.makeTranslation((NomaLanguageReply) read(NomaLanguageReply.class, "lang_en.json"));
        // The pinpoint icon is set before writing, so this field also has to cross the Parcel.
        reply.getFirstStep().setPinpointIcon("pin.png");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(reply, 0);
        // The position is rewound to 0 before reading, or the read would start after the written
        // data.
        parcel.setDataPosition(0);
        NomaStoryReply copy = parcel.readParcelable(NomaStoryReply.class.getClassLoader());

        assertEquals("lang_en.json", copy.getLanguageLink());
        // The stub gives cube c1 a Y rotation of 90.
        assertEquals(90, copy.getCubeRotations().get("c1").rotationY);
        assertEquals("cube1_low.zip", copy.getCubeTexture("c1"));
        assertEquals(reply.getSteps().size(), copy.getSteps().size());
        Audio audio = copy.getFirstStep().getAudios().get(0);
        assertEquals("audio1.wav", audio.getUrl());
        assertEquals("audio_icon.png", audio.getIcon());
        assertEquals(0.2f, audio.getPosition().getWidthPerc(), 0f);
        // The first step's next step is step8.
        assertEquals("step8", copy.getFirstStep().getNext());
        assertEquals("pin.png", copy.getFirstStep().getPinpointIcon());

        parcel = Parcel.obtain();
        // An Audio parsed alone with a rotation of 90 checks that this field is written to the
        // Parcel and read back.
        parcel.writeParcelable(CustomRequest.getGson().fromJson("{\"rotation\": 90}", Audio.class), 0);
        parcel.setDataPosition(0);
        assertEquals(90, ((Audio) parcel.readParcelable(Audio.class.getClassLoader())).getRotation());
    }

    /** A step id that the story lacks leaves the engine on the step it was on. */
    @Test
    public void theEngineStaysOnItsStepWhenTheNextIsMissing() throws Exception {
        NomaStoryReply reply = (NomaStoryReply) read(NomaStoryReply.class, "s1.json");
        StoryEngine engine = new StoryEngine(true, null, reply);
        // "no-such-step" matches no id in the stub, so the current step must stay the first one.
        engine.nextStep("no-such-step");
        assertEquals(reply.getFirstStep().getId(), engine.getCurrentStep().getId());
    }

    /** Texts are looked up in the device language's map; values that are no key stay. */
    @Test
    @Config(qualifiers = "it")
    public void storiesAreTranslatedInTheDeviceLanguage() {
        // Run with the "it" qualifier, so both stories and both escort descriptions come back in
        // Italian.
        Story memory = Host.story(0);
        assertEquals("Una passeggiata tra i luoghi di chi ha detto no alla mafia.", memory.getDescription());
        assertEquals("Scorta dal 1985.", memory.getBodyguards().get(0).getBodyguardDescription());
        assertEquals("Scorta dal 1990.", memory.getBodyguards().get(1).getBodyguardDescription());
        assertEquals("Una storia che arriverà presto.", Host.story(1).getDescription());
    }

    /** A request streams the same JSON body that it gives as bytes. */
    @Test
    public void aRequestStreamsItsBody() throws Exception {
        // The body is decoded as UTF-8 both ways, and the streamed text must equal what getBody
        // returns.
        CustomRequest<NomaQuery, NomaStoryReply> request = new CustomRequest<>(new NomaQuery("s1/s1.json"), NomaStoryReply.class, null, null);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        request.writeTo(body);
        assertEquals(new String(request.getBody(), "UTF-8"), body.toString("UTF-8"));
    }

    /** As the app's requests parse what the content server sends. */
    private static BaseReply read(Class<? extends BaseReply> type, String file) throws Exception {
        // The path is relative to the working directory, so the tests expect to run from the
        // folder that holds stubs.
        return CustomRequest.elabResponse(CustomRequest.getGson(), type, Files.readAllBytes(Paths.get("stubs/content/v8/s1", file)));
    }
}
