/*
 * Shows a screen with a toolbar, a two-entry menu and an embedded download history, and hands the
 * URL the user picks to a delegate. The delegate comes from a DelegateProvider: the target
 * fragment if it implements the interface, otherwise the hosting activity. The browser entry
 * passes a null URL. The URL entry opens a prompt dialog and passes on its text once the user
 * confirms it.
 */
package com.app.core.browser;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.core.AppFeatures;
import com.app.core.BaseScreenFragment;
import com.app.core.PromptDialogBuilder;
import com.app.core.ToolbarPresenter;
import com.download.DownloadFragment;
import com.app.core.menu.MenuAdapter;
import com.app.core.resources.R;

public class UrlBrowserFragment extends BaseScreenFragment {

    public interface UrlDelegate {
        void onUrlEntered(UrlBrowserFragment fragment, String url);
    }

    public interface DelegateProvider {
        UrlDelegate getDelegate(UrlBrowserFragment fragment);
    }

    private DelegateProvider getHost() {
        Fragment target = getTargetFragment();
        // The activity is cast without a check, so it must implement DelegateProvider whenever the
        // target fragment does not.
        return (target instanceof DelegateProvider) ? (DelegateProvider) target : (DelegateProvider) getActivity();
    }

    private UrlDelegate getUrlDelegate() {
        // Looked up again on each use, so the delegate reflects the current target fragment or
        // host.
        return getHost().getDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the action bar is hidden again each time this screen returns to
        // the front.
        setActionBarHidden(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.clipbox__second_screen, container, false);

        {
            ToolbarPresenter presenter = new ToolbarPresenter(this);

            AppFeatures features = AppFeatures.getInstance();

            presenter.inflateInto(inflater, features.getToolbarItems(), (ViewGroup) view.findViewById(R.id.toolbar_container));
        }

        {
            ListView list = (ListView) view.findViewById(R.id.listView);

            // Each entry carries a Runnable as its payload; the click listener below looks the
            // entry up by the clicked position and runs it.
            final MenuAdapter<Runnable> menu = new MenuAdapter<Runnable>(getActivity());

            menu.addItem(R.drawable.clipbox__browser, R.string.clipbox__browser, new Runnable() {
                @Override
                public void run() {
                    openBrowser();
                }
            });

            menu.addItem(R.drawable.clipbox__url, R.string.clipbox__url, new Runnable() {
                @Override
                public void run() {
                    promptForUrl();
                }

            });

            list.setAdapter(menu.createAdapter(getActivity()));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    menu.getItem(index).run();
                }
            });
        }

        // Layouts without a back view still work, because bindClickListener skips ids it cannot
        // find.
        bindClickListener(R.id.back, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        DownloadFragment historyFragment = new DownloadFragment();

        // Each time the view is created, a new DownloadFragment replaces whatever is in the
        // history container.
        getChildFragmentManager().beginTransaction().replace(R.id.history_container, historyFragment).commit();

        return view;
    }

    private void bindClickListener(int viewId, View view, View.OnClickListener listener) {
        View v = view.findViewById(viewId);

        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    private void openBrowser() {
        UrlDelegate delegate = getUrlDelegate();

        // openBrowser differs from the URL prompt only in passing null as the URL.
        delegate.onUrlEntered(this, null);
    }

    private void promptForUrl() {
        PromptDialogBuilder promptBuilder = new PromptDialogBuilder(getActivity().getLayoutInflater());

        promptBuilder
            .setDefaultText("http://")
            .setPrompt(R.string.clipbox__url_dialog_prompt)
            .setCallback(new PromptDialogBuilder.PromptCallback() {
                @Override
                public void onPromptResult(String text) {
                    UrlDelegate delegate = getUrlDelegate();

                    delegate.onUrlEntered(UrlBrowserFragment.this, text);
                }
            });

        AlertDialog.Builder builder = promptBuilder.createBuilder();

        builder.setTitle(R.string.clipbox__url_dialog_title);

        AlertDialog dialog = builder.create();

        // Lets a touch outside the dialog cancel it.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    private void closeScreen() {
        // Closing goes through finish() from the base screen fragment.
        finish();
    }
}
