/*
 * Checks that the EPG, engagement, update and token model classes read the JSON keys they are
 * meant to read, and that the Parcelable models come back unchanged from a Parcel. One EPG fixture
 * is parsed into both the SD and the HD model trees, since both channels share its shape. Small
 * inline fixtures cover the other classes, including what the getters return when a key is absent.
 * Fixtures are written with single quotes and turned into double quotes before parsing, so they
 * stay readable. Robolectric provides a working Parcel for the round trip.
 */
package com.draratro.setindia.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * One Gson instance both parses the fixtures and serialises models, so a Parcel round trip can
     * be compared as JSON.
     */
    private final Gson gson = new Gson();
    // Both channels' EPG shape; the two slot image classes read different keys.
    private static final String EPG = ("{'epg':[{'program':'P','start_time':'2026-12-16 21:30:00',"
            + "'end_time':'2026-12-16 22:00:00','genre':'G'}],'program':[{'program_id':'7','program_name':'P',"
            + "'program_link':'http://l','popup_image':{'popup_image':'p.png'},'description':'D','channel_type':'Sony HD',"
            + "'engagement_slot':[{'slot_id':'3','engagement_start_time':'s','engagement_end_time':'e',"
            + "'engagement_link':'http://e','engagement_popup_image':{'popup_image':'e.png','engagement_popup_image':'h.png'}}]}]}")
            .replace('\'', '"');

    /**
     * Every ' becomes ", so a fixture value can never contain an apostrophe.
     */
    private <T> T read(String json, Class<T> type) {
        return gson.fromJson(json.replace('\'', '"'), type);
    }

    @Test
    public void gsonReadsTheModelsKeys() {
        // In the SD tree the 'epg' entries become ProgramItems, and the 'program' entries become
        // ProgramItemDetails with their nested engagement slots.
        EpgData sd = read(EPG, EpgData.class);
        ProgramItem item = sd.getProgramItems().get(0);
        assertEquals("P 2026-12-16 21:30:00 2026-12-16 22:00:00 G",
                item.getProgram() + " " + item.getStartTime() + " " + item.getEndTime() + " " + item.getGenre());
        ProgramItemDetail d = sd.getProgramItemDetails().get(0);
        ProgramEngagementSlot s = d.getProgramEngagementSlots().get(0);
        // The SD slot image class reads the inner 'popup_image' key, so it gives e.png.
        assertEquals("7 P http://l p.png D Sony HD 3 s e http://e e.png", d.getProgramID() + " " + d.getProgramName() + " "
                + d.getProgramLink() + " " + d.getProgramPopUpImage().getPopUpImage() + " " + d.getDescription() + " "
                + d.getChannelType() + " " + s.getSlotId() + " " + s.getEngagementStartTime() + " "
                + s.getEngagementEndTime() + " " + s.getEngagementLink() + " " + s.getEngagementPopUpImage().getEngagementPopUpImage());
        // The same fixture goes through the HD classes, whose slot image reads
        // 'engagement_popup_image' and so gives h.png.
        HDEpgData hd = read(EPG, HDEpgData.class);
        HDProgramItemDetail h = hd.getProgramItemDetails().get(0);
        HDProgramEngagementSlot hs = h.getProgramEngagementSlots().get(0);
        assertEquals("P 7 p.png 3 s e http://e h.png", hd.getProgramItems().get(0).getProgram() + " " + h.getProgramID() + " "
                + h.getProgramPopUpImage().getPopUpImage() + " " + hs.getSlotId() + " " + hs.getEngagementStartTime() + " "
                + hs.getEngagementEndTime() + " " + hs.getEngagementLink() + " " + hs.getEngagementPopUpImage().getEngagementPopUpImage());

        // program_id and slot_id are JSON numbers here, and the assertion shows they read back as
        // 5 and 2.
        EngagementApi api = read("{'program_name':'N','program_id':5,'description':'D','slot_id':2,'engagement_link':'el',"
                + "'program_link':'pl','popup_image':'pi','engagement_popup_image':'ei','default':true}", EngagementApi.class);
        assertEquals("N 5 D 2 el pl pi ei true", api.getPgmName() + " " + api.getPgmId() + " " + api.getPgmDesc() + " "
                + api.getSlotId() + " " + api.getEngagementLink() + " " + api.getPgmLink() + " " + api.getPopUpImg() + " "
                + api.getEngagementPopupImg() + " " + api.getDefaultBool());
        // A null getter would add the text "null" to the concatenation, so this proves every
        // string getter returns an empty string when its key is missing.
        api = read("{}", EngagementApi.class);
        assertEquals("", api.getPgmName() + api.getPgmDesc() + api.getEngagementLink() + api.getPgmLink()
                + api.getPopUpImg() + api.getEngagementPopupImg());

        // The update, concept and on-air duration classes all read an 'und' array of objects
        // holding a 'value'.
        assertEquals("Upgrade", read("{'und':[{'value':'Upgrade'}]}", UpdateInfo.class).getData().get(0).getUpgradeMessage());
        assertEquals("c", read("{'und':[{'value':'c'}]}", Concept.class).getValues().get(0).getValue());
        assertEquals("o", read("{'und':[{'value':'o'}]}", OnAirDuration.class).getOnAirDetailses().get(0).getValue());
        // Both token classes read the same 'token' key.
        assertEquals("d", read("{'token':'d'}", DefaultToken.class).getDefaultToken());
        assertEquals("f", read("{'token':'f'}", FullEpisodeToken.class).getFullEpisodeToken());
        assertEquals("", read("{}", FullEpisodeToken.class).getFullEpisodeToken());
    }

    @Test
    public void parcelablesComeBackEqual() {
        // The HD tree is parsed once so that one of its nested details can also be round-tripped
        // on its own.
        HDEpgData hd = read(EPG, HDEpgData.class);
        Parcelable[] models = {read(EPG, EpgData.class), hd, hd.getProgramItemDetails().get(0),
                read("{'und':[{'value':'c'}]}", Concept.class), read("{'und':[{'value':'o'}]}", OnAirDuration.class),
                new EngagementPopUpImage("e.png"), new HDEngagementPopUpImage("h.png"),
                new ProgramPopUpImage("p.png"), new HDProgramPopUpImage("q.png")};
        for (Parcelable model : models) {
            Parcel parcel = Parcel.obtain();
            // writeParcelable records the class as well as the fields, so readParcelable needs a
            // class loader that can find the model classes.
            parcel.writeParcelable(model, 0);
            // Reading starts at the current position, which sits past the data just written, so
            // the parcel must be rewound first.
            parcel.setDataPosition(0);
            Parcelable back = parcel.readParcelable(getClass().getClassLoader());
            assertEquals(model.getClass(), back.getClass());
            // The comparison goes through JSON rather than equals, so every field Gson serialises
            // has to survive the parcel.
            assertEquals(gson.toJson(model), gson.toJson(back));
            parcel.recycle();
        }
    }
}
