// Stand-in for RichLinkPreview's ViewListener: told on the main thread whether RichLinkView.setLink worked.
package io.github.ponnamkarthik.richlinkpreview;

public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
