package net.valnelio.jnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity fetching from the stand-in server and showing its entries. */
public class NotificationsTest extends AppTest {

    private String url;
    private MainActivity main;

    @Before
    public void serve() throws Exception {
        url = startServer(
                line("usuario", "ana@exemplo.com", "segredo"),
                line("notificacao", "ana@exemplo.com", at(-3600), "Nova", "ainda não vista", "http://x/nova", "0", "0", "0"),
                line("notificacao", "ana@exemplo.com", at(-7200), "Oculta", "d", "http://x/oculta", "1", "0", "0"),
                line("notificacao", "ana@exemplo.com", "2020-05-03 14:30:00", "Feita", "confirmada", "http://x/feita", "0", "1", "1"),
                line("notificacao", "ana@exemplo.com", at(7200), "Depois", "d", "http://x/depois", "0", "0", "0"),
                line("notificacao", "ana@exemplo.com", at(3600), "Logo", "d", "http://x/logo", "0", "0", "0"),
                line("usuario", "bia@exemplo.com", "outra"),
                line("notificacao", "bia@exemplo.com", at(600), "Plantão", "d", "http://x/plantao", "0", "0", "0"),
                line("usuario", "cid@exemplo.com", "x"),
                line("notificacao", "cid@exemplo.com", "amanhã", "Sem data", "d", "http://x/", "0", "0", "0"));
    }

    private void open(String... loginsAndPasswords) throws Exception {
        for (int i = 0; i < loginsAndPasswords.length; i += 2) {
            saveServer(i / 2, url, loginsAndPasswords[i], loginsAndPasswords[i + 1], 1);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView tab(int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) ((MainPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private String message() {
        TextView text = main.findViewById(R.id.textview);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void fetchesAndShowsPastAndUpcomingEntries() throws Exception {
        open("ana@exemplo.com", "segredo");
        waitFor(() -> prefs().contains("JSON0"));

        assertEquals(View.GONE, main.findViewById(R.id.loading_spinner).getVisibility());
        assertEquals(main.getString(R.string.tab2), ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).getText());
        RecyclerView past = tab(0);
        assertEquals(2, past.getAdapter().getItemCount());
        TextView unseen = cell(past, 0, R.id.notification_title);
        assertEquals("Nova", unseen.getText().toString());
        assertEquals(Typeface.BOLD, unseen.getTypeface().getStyle());
        assertEquals(0, unseen.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        TextView confirmed = cell(past, 1, R.id.notification_title);
        assertNull(confirmed.getTypeface());
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, confirmed.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("03/05 - 14:30", text(past, 1, R.id.notification_date));
        assertEquals("confirmada", text(past, 1, R.id.notification_description));

        RecyclerView upcoming = tab(1);
        assertEquals(2, upcoming.getAdapter().getItemCount());
        assertEquals("Logo", text(upcoming, 0, R.id.notification_title));
        assertEquals("Depois", text(upcoming, 1, R.id.notification_title));
    }

    @Test
    public void refusedLoginAndMalformedReplyShowTheirMessages() throws Exception {
        open("ana@exemplo.com", "errada", "cid@exemplo.com", "x");
        waitFor(() -> message() != null);
        assertEquals(main.getString(R.string.connection_error_long), message());
        assertFalse(prefs().contains("JSON0"));

        ((Spinner) main.findViewById(R.id.server_spinner)).setSelection(1);
        waitFor(() -> prefs().contains("JSON1"));
        assertEquals(main.getString(R.string.server_error_long), message());
    }

    @Test
    public void switchingServerShowsItsEntries() throws Exception {
        open("ana@exemplo.com", "segredo", "bia@exemplo.com", "outra");
        waitFor(() -> prefs().contains("JSON0"));
        ((Spinner) main.findViewById(R.id.server_spinner)).setSelection(1);
        waitFor(() -> prefs().contains("JSON1"));

        assertEquals(0, tab(0).getAdapter().getItemCount());
        assertEquals("Plantão", text(tab(1), 0, R.id.notification_title));
    }

    @Test
    public void refreshFetchesAgainAndWarnsWhenTheServerIsGone() throws Exception {
        open("ana@exemplo.com", "segredo");
        waitFor(() -> prefs().contains("JSON0"));
        writeData(line("usuario", "ana@exemplo.com", "segredo"),
                line("notificacao", "ana@exemplo.com", at(60), "Acrescentada", "d", "http://x/", "0", "0", "0"));
        long volleyThreads = volleyThreads();
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> tab(1).getAdapter().getItemCount() == 1);
        assertEquals("Acrescentada", text(tab(1), 0, R.id.notification_title));
        assertEquals(volleyThreads, volleyThreads());

        server.stop(0);
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(main.getString(R.string.connection_error),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(1, tab(1).getAdapter().getItemCount());
    }

    @Test
    public void clickingAnEntryOpensItsUrl() throws Exception {
        open("ana@exemplo.com", "segredo");
        waitFor(() -> prefs().contains("JSON0"));
        cell(tab(1), 0, R.id.card_layout).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://x/logo"), view.getData());
    }
}
