/*
 * Callback through which a tap on a picture-list row reports that row's position.
 */
package si.valrinia.next.mobile.android.biro.cumulatives.picturelistview;

interface PictureItemClickListener {
    void onPictureItemClick(int idx);
}
