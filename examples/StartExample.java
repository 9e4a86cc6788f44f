/*
 * Starts the launcher against a local HTTP server that serves the folder given as the packs
 * property, then prints what the online page shows for each pack. downloads() and serve() both run
 * before the activity is built. serve() rewrites OnlineStickerFragment.BASE_URL, which the online
 * page reads when its view is created, so a later call would leave the page fetching from the old
 * address. The server is stopped at the end.
 */
package examples;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.activity.StickerPackListActivity;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ixbedex.wastickerapp.TestPacks.downloads;
import static com.ixbedex.wastickerapp.TestPacks.serve;
import static com.ixbedex.wastickerapp.TestPacks.waitFor;

/**
 * The start: does the host's part and no more. It serves a folder of packs with the stand-in
 * sticker server, opens the launcher under Robolectric with the storage permission granted as the
 * user's "Allow" would, and prints the rows of the online page.
 *
 *   mvn test -Dtest=StartExample -Dpacks=<folder with one sub-folder of images a pack>
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        downloads();
        HttpServer server = serve(new File(System.getProperty("packs")));
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();

        // Fragment 0 is taken as the online page because the pager opens on page 0.
        Fragment online = activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = online.getView().findViewById(R.id.sticker_list);
        // The adapter is set by a background load's onPostExecute, so the main looper is run until
        // it appears.
        waitFor(() -> list.getAdapter() != null);
        System.out.println("Online page of " + OnlineStickerFragment.BASE_URL + ": " + list.getCount() + " packs");
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter with a null convertView rather than read from the
            // ListView's children, so every pack prints even if it was never laid out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.package_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.count)).getText()
                    + " | [" + ((TextView) row.findViewById(R.id.dwn_img)).getText() + "]");
            LinearLayout previews = row.findViewById(R.id.imgList);
            for (int j = 0; j < previews.getChildCount(); j++) {
                SimpleDraweeView preview = previews.getChildAt(j).findViewById(R.id.img_show);
                // The preview's image URI is taken from the controller's toString text, from uri=
                // up to the next comma; a preview without that text prints none.
                Matcher uri = Pattern.compile("uri=([^,]*)").matcher(preview.getController().toString());
                System.out.println("    preview " + (uri.find() ? uri.group(1) : "none"));
            }
        }
        server.stop(0);
    }
}
