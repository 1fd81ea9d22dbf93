/*
 * Exercises UserSelectionRepository's favourites and recents on a fresh copy of the bundled
 * database. Before each test the asset is copied over the app's database file and opened
 * read-write as a DaoSession. Radios 1 to 10 are inserted, so tests can fetch them by id through
 * RadioItem.findRadioById. The tests call the repository's add, toggle, remove and update methods
 * and read the results back filtered by MediaKind. This checks ordering, the recents limit, and
 * how podcast rows follow their favourite entries.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.dataprovider.entity.DaoMaster;
import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Radio;
import app.events.RadioItem;

import com.garlano.mytuner.dataprovider.db.objects.Podcast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSelectionRepositoryTest {

    private Application app;
    private DaoSession session;

    @Before
    public void openBundledDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("ituner.sqlite");
        // Creates the databases directory if missing, since Files.copy will not.
        file.getParentFile().mkdirs();
        // Replacing the file before each test means every test starts from the bundled rows only.
        // Without it, the inserts below would meet the rows a previous test added.
        try (InputStream in = app.getAssets().open("ituner.sqlite")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        session = new DaoMaster(SQLiteDatabase.openDatabase(file.getPath(), null, 0)).newSession();
        // Each radio uses its id for both of the first two constructor arguments; the other fields
        // are left null or false.
        for (long id = 1; id <= 10; id++) {
            session.getRadioDao().insert(new Radio(id, id, "Radio " + id, null, false, false, false, null, null, null, 1L));
        }
    }

    private RadioItem radio(long id) {
        // Looks the radio up in the session, so the repository gets the row just inserted.
        return RadioItem.findRadioById(session, id);
    }

    @Test
    public void favouriteIsStoredAndReadBack() {
        UserSelectionRepository.INSTANCE.addFavorite(app, session, radio(1));
        UserSelectionRepository.INSTANCE.addFavorite(app, session, radio(2));

        // The newest favourite takes the highest order and comes first.
        List<MediaType> favorites = UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.RADIO));
        assertEquals(2, favorites.size());
        // Two favourites are added, so the newer one, radio 2, has position 2 and is listed first.
        assertEquals(2L, favorites.get(0).getItem().getObjectId());
        assertEquals(2, favorites.get(0).getPosition());
        assertEquals(MediaType.SelectionSource.FAVORITE, favorites.get(0).getSelectionSource());
        assertTrue(UserSelectionRepository.INSTANCE.isFavorite(session, radio(1)));
        // A recent is no favourite.
        assertTrue(UserSelectionRepository.INSTANCE.getRecent(session, Collections.singletonList(MediaType.MediaKind.RADIO)).isEmpty());

        // Toggling an existing favourite removes it and returns false, the new state. One
        // favourite, radio 2, remains.
        assertFalse(UserSelectionRepository.INSTANCE.toggleFavorite(app, session, radio(1)));
        assertFalse(UserSelectionRepository.INSTANCE.isFavorite(session, radio(1)));
        assertEquals(1, UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.RADIO)).size());
    }

    @Test
    public void recentsStayBoundedAndPodcastsAreKeptWhileSelected() {
        for (long id = 1; id <= 10; id++) {
            UserSelectionRepository.INSTANCE.addRecent(app, session, radio(id));
        }
        // Ten distinct radios are added and nine come back, so the recents list keeps nine
        // entries.
        assertEquals(9, UserSelectionRepository.INSTANCE.getRecent(session, Collections.singletonList(MediaType.MediaKind.RADIO)).size());

        // A podcast is stored when it becomes a favourite and deleted when it stops being one.
        // Podcast.Companion.get finds id 501 only in between.
        Podcast podcast = new Podcast(501L, "Jazz Stories", null, "Ana", null);
        UserSelectionRepository.INSTANCE.addFavorite(app, session, podcast);
        assertNotNull(Podcast.Companion.get(session, 501L));
        assertEquals("Jazz Stories", UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.PODCAST)).get(0).getItem().getTitle());
        UserSelectionRepository.INSTANCE.removeFavorite(app, session, podcast);
        assertNull(Podcast.Companion.get(session, 501L));
    }

    @Test
    public void podcastFavouriteStaysWhenARadioOfTheSameIdIsRemovedOnReorder() {
        // The podcast and the radio share id 5, so favourites must be told apart by kind as well
        // as by id.
        Podcast podcast = new Podcast(5L, "Jazz Stories", null, "Ana", null);
        UserSelectionRepository.INSTANCE.addFavorite(app, session, podcast);
        UserSelectionRepository.INSTANCE.addFavorite(app, session, radio(5));

        // The reorder screen saves with radio 5 removed and the podcast kept.
        List<MediaType> kept = UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.PODCAST));
        // The ids list names radio 5 for removal and the kept list holds the podcast favourite.
        // Afterwards only the radio favourite is gone.
        UserSelectionRepository.INSTANCE.updateFavorites(app, session, Collections.singletonList(5L), kept);

        assertTrue(UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.RADIO)).isEmpty());
        assertEquals(1, UserSelectionRepository.INSTANCE.getFavorites(session, Collections.singletonList(MediaType.MediaKind.PODCAST)).size());
    }
}
