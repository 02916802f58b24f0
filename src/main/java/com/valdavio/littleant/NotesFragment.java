/*
 * A note-drawing screen that hosts a TouchVG drawing surface through mHelper, with menu items for
 * pen, eraser, shapes, selection, undo/redo, brush width and colour. On start it fetches the
 * user's note categories and decodes a background image named after uuid. onPause saves the
 * drawing to a .vg file, and onResume rebuilds the surface, reapplies the selected tool and
 * reloads that file. Saving takes a snapshot, lets the user pick or create a category in a dialog,
 * uploads the image over HTTP and then links the upload result to that category through
 * WebService; another menu item writes the snapshot to a JPEG and broadcasts its path. The tool
 * choice is held only as the selected state of the menu views, which buildCommand turns into a
 * drawing command.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.NotesMenu;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

/**
 * ValidFragment covers the constructors with arguments; a fragment recreated by the system goes
 * through the empty constructor, so uuid, mVid and mKongbai keep their default values there.
 */
@SuppressLint({"SdCardPath", "ValidFragment"})
public class NotesFragment extends BaseFragment implements View.OnClickListener, PopupMenuCompat.OnMenuItemClickListener {

    // Base folder, created in onActivityPrepared; onResume records undo steps in its undo
    // subfolder.
    private static final String PATH = "/mnt/sdcard/LittleAnt/Notes/";

    // Created with the fragment and shared by every tool handler; its surface view is closed and
    // rebuilt on each onResume and released in onDestroy.
    protected IViewHelper mHelper = ViewFactory.createHelper();

    protected ViewGroup mRootView;

    // Container that onResume builds the drawing surface view into.
    protected ViewGroup mNotesContainer;
    protected NotesMenu notes_menu;

    // Views returned by NotesMenu.addMenu; onMenuClick compares the clicked view against them by
    // identity.
    private View mSplines, mEraser, mUndo, mRedo, mBrushWidth, mBrushColor;

    // Tool views whose selected flag is the current tool, read by buildCommand and onResume.
    private View circle, triangle, rect, select, beeline;
    // A single SeekBar reused by every brush-width dialog, with range 0 to 20 set in
    // onActivityPrepared.
    private SeekBar mBrushWidthSeekBar;

    protected ImageView right_logo;

    // Kept so onResume can pass it to createSurfaceView each time it rebuilds the surface.
    private Bundle mSavedInstanceState;
    // Background decoded from uuid + ".jpg" in the save folder; it is null when decodeFile cannot
    // read the file, and it is recycled in onDestroy.
    private Bitmap mBackBimtap;
    // Categories shown in the save dialog; filled asynchronously by the getNotesByUser callback,
    // so it stays null until that request answers.
    private List<Notes> mNoteses;
    private NotesAdapter mNotesAdapter;
    // Names the background image file, uuid + ".jpg".
    private String uuid;
    // When greater than zero, the popup uses menu_notes3 instead of menu_notes2.
    private long mVid;
    // When true, onResume sets a plain colour background instead of the decoded bitmap.
    private boolean mKongbai;

    public NotesFragment() {
    }

    public NotesFragment(String uuid) {
        this.uuid = uuid;
    }

    public NotesFragment(String uuid, long vid) {
        this.uuid = uuid;
        this.mVid = vid;
    }

    public NotesFragment(String uuid, long vid, boolean kongbai) {
        this.uuid = uuid;
        this.mVid = vid;
        this.mKongbai = kongbai;
    }

    public NotesFragment(String uuid, boolean kongbai) {
        this.uuid = uuid;
        this.mKongbai = kongbai;
    }

    // Checks the tools in a fixed order and sends the first selected one as a command; for
    // example, if both pen and eraser were selected, "splines" wins. The circle view maps to
    // "ellipse" and the straight-line view maps to "line". If nothing is selected, the helper
    // keeps its current command.
    private void buildCommand() {
        if (mSplines.isSelected()) {
            mHelper.setCommand("splines");
        } else if (mEraser.isSelected()) {
            mHelper.setCommand("erase");
        } else if (triangle.isSelected()) {
            mHelper.setCommand("triangle");
        } else if (circle.isSelected()) {
            mHelper.setCommand("ellipse");
        } else if (beeline.isSelected()) {
            mHelper.setCommand("line");
        } else if (rect.isSelected()) {
            mHelper.setCommand("rect");
        } else if (select.isSelected()) {
            mHelper.setCommand("select");
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.create_notes);
    }

    // Starts the category request with the user's id and "1" as arguments; the result arrives
    // later in onResume order-independent fashion, so mNoteses may still be null when the surface
    // first appears.
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        WebService.getInsance(getActivity()).getNotesByUser(
                new ObjectRequest<Notes, QXResponse<List<Notes>>>() {
                    @Override
                    public void onResponse(QXResponse<List<Notes>> response) {
                        mNoteses = response.getResult();
                        // A null or empty answer is replaced by one local default category. It has
                        // no server id, so saving into it later sends -1 as the category id.
                        if (mNoteses == null || mNoteses.size() == 0) {
                            if (mNoteses == null) {
                                mNoteses = new ArrayList<Notes>();
                            }
                            Notes notes = new Notes();
                            notes.setTitle(ResUtils.getString(R.string.default_classification));
                            notes.setUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                            notes.setCreateTime(new Timestamp(System.currentTimeMillis()));
                            mNoteses.add(notes);
                        }

                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", "1");
        // Creates PATH and any missing parent folders; the boolean result is ignored.
        new File(PATH).mkdirs();
        mSavedInstanceState = savedInstanceState;
        // Created once here and reused by showBrushWidthsDialog; the padding is in pixels.
        mBrushWidthSeekBar = new SeekBar(getActivity());
        mBrushWidthSeekBar.setPadding(70, 50, 70, 0);
        mBrushWidthSeekBar.setMax(20);

        mBackBimtap = BitmapFactory.decodeFile(new File(App.getSaveFolder(), uuid + ".jpg").getAbsolutePath());
    }

    // addNotesMenu must run before the menu click listener is set, because it creates the views
    // that onMenuClick and onCreateContentView compare and select.
    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        ViewGroup actionBarView = (ViewGroup) inflater.inflate(R.layout.notes_actionbar, container, false);
        notes_menu = (NotesMenu) actionBarView.findViewById(R.id.notes_menu_bar);
        // Tapping the logo area behaves like the back action, which finishes the screen.
        actionBarView.findViewById(R.id.logo_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        right_logo = (ImageView) actionBarView.findViewById(R.id.right_logo);
        right_logo.setOnClickListener(this);
        addNotesMenu();
        notes_menu.setOnMenuItemClick(new NotesMenu.OnNotesMenuItemClickListener() {
            @Override
            public void onNotesMenuClick(View view) {
                onMenuClick(view);
            }

        });
        return actionBarView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.ex_notes_layout, container, false);


        mNotesContainer = (ViewGroup) mRootView.findViewById(R.id.notes_container);
        // Relies on the tool views from onCreateActionBar already existing; this selects the pen
        // as the default tool before the first onResume applies it.
        mSplines.setSelected(true);
        mEraser.setSelected(false);
        return mRootView;
    }

    @Override
    public boolean back() {
        finish();
        return true;
    }

    // Closes and destroys the helper before the background bitmap is recycled. The isRecycled
    // check avoids recycling it a second time.
    @Override
    public void onDestroy() {
        mHelper.close();
        mHelper.onDestroy();
        if (mBackBimtap != null && !mBackBimtap.isRecycled()) {
            mBackBimtap.recycle();
        }
        super.onDestroy();
    }

    // Set by onPause only after a successful save, then read and cleared by onResume.
    private String mSavedSvgFilePath;
    private String mSavedSvgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance gets one random .vg name, so every pause overwrites the same
        // file.
        mSavedSvgName = UUID.randomUUID().toString() + ".vg";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHelper != null) {
            // Only a save that saveToFile reports as successful is remembered, so a failed save
            // leaves nothing to reload.
            String path = new File(App.getSaveFolder(), mSavedSvgName).getAbsolutePath();
            if (mHelper.saveToFile(path)) {
                mSavedSvgFilePath = path;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.DONUT)
    public void onResume() {
        super.onResume();
        if (mHelper != null) {
            // The old surface is closed before a new one is created in mNotesContainer, so each
            // resume works with a fresh view.
            mHelper.close();
            mHelper.createSurfaceView(getActivity(), mNotesContainer, mSavedInstanceState);
            // Sets "splines" first so the helper has a command even when no tool view is selected;
            // buildCommand then replaces it with the selected tool.
            mHelper.setCommand("splines");
            buildCommand();
            // When none of the six non-pen tools is selected, the pen is marked selected so the
            // menu matches the "splines" command set above.
            if (!mEraser.isSelected() && !triangle.isSelected() && !circle.isSelected()
                    && !beeline.isSelected() && !rect.isSelected() && !select.isSelected()) {
                mSplines.setSelected(true);
            }
            mHelper.setZoomEnabled(false);
            // Reapplies the colour that the colour picker last stored, so the chosen colour
            // survives a pause.
            mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
            mHelper.startUndoRecord(PATH + "/undo/");
            // The drawing saved in onPause is reloaded once, and the path is cleared so it is not
            // loaded again.
            if (mSavedSvgFilePath != null) {
                mHelper.loadFromFile(mSavedSvgFilePath);
                mSavedSvgFilePath = null;
            }
            if (mKongbai) {
                // hasLine returns false in this class, so the colour background is always applied
                // here unless a subclass overrides it.
                if (!hasLine()) {
                    mHelper.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                }
            } else {
                // The bitmap is used only if it was decoded and has not been recycled.
                if (mBackBimtap != null && !mBackBimtap.isRecycled()){
                    mHelper.setBackgroundDrawable
                            (new BitmapDrawable(getResources(), mBackBimtap));
                }
            }

        }
    }

    // Hook that subclasses can override; when it returns true, onResume leaves the background
    // alone in the mKongbai case.
    protected boolean hasLine() {
        return false;
    }


    // Each tool branch selects its own view and clears the other six, so exactly one tool is
    // selected before buildCommand maps it to a command. Undo and redo go straight to the helper.
    // The width and colour items open dialogs. Every branch does nothing when mHelper is null.
    protected void onMenuClick(View v) {
        if (v == mSplines) {
            if (mHelper != null) {
                mSplines.setSelected(true);
                mEraser.setSelected(false);
                triangle.setSelected(false);
                circle.setSelected(false);
                beeline.setSelected(false);
                rect.setSelected(false);
                select.setSelected(false);
                buildCommand();
            }
        } else if (v == mEraser) {
            if (mHelper != null) {
                mSplines.setSelected(false);
                mEraser.setSelected(true);
                triangle.setSelected(false);
                circle.setSelected(false);
                beeline.setSelected(false);
                rect.setSelected(false);
                select.setSelected(false);

                buildCommand();
            }
        } else if (v == rect) {
            if (mHelper != null) {
                rect.setSelected(true);
                mSplines.setSelected(false);
                mEraser.setSelected(false);
                triangle.setSelected(false);
                circle.setSelected(false);
                beeline.setSelected(false);
                select.setSelected(false);

                buildCommand();
            }
        } else if (v == triangle) {
            if (mHelper != null) {
                triangle.setSelected(true);
                mSplines.setSelected(false);
                mEraser.setSelected(false);
                rect.setSelected(false);
                circle.setSelected(false);
                beeline.setSelected(false);
                select.setSelected(false);

                buildCommand();
            }
        } else if (v == circle) {
            if (mHelper != null) {
                circle.setSelected(true);
                mSplines.setSelected(false);
                mEraser.setSelected(false);
                rect.setSelected(false);
                triangle.setSelected(false);
                beeline.setSelected(false);
                select.setSelected(false);

                buildCommand();
            }
        } else if (v == select) {
            if (mHelper != null) {
                select.setSelected(true);

                circle.setSelected(false);
                mSplines.setSelected(false);
                mEraser.setSelected(false);
                rect.setSelected(false);
                triangle.setSelected(false);
                beeline.setSelected(false);
                buildCommand();
            }
        } else if (v == beeline) {
            if (mHelper != null) {
                beeline.setSelected(true);
                mSplines.setSelected(false);
                mEraser.setSelected(false);
                rect.setSelected(false);
                triangle.setSelected(false);
                circle.setSelected(false);
                select.setSelected(false);
                buildCommand();
            }
        } else if (v == mUndo) {
            if (mHelper != null) {
                mHelper.undo();
            }
        } else if (v == mRedo) {
            if (mHelper != null) {
                mHelper.redo();
            }
        } else if (v == mBrushWidth) {
            if (mHelper != null) {
                showBrushWidthsDialog(mHelper);
            }
        } else if (v == mBrushColor) {
            if (mHelper != null) {
                // The picker opens with the helper's current line colour and shows an alpha
                // slider.
                final ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), mHelper.getLineColor());
                mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

                    @Override
                    public void onColorChanged(int color) {
                        // The colour is applied to the live surface and also stored, so onResume
                        // reapplies it after the surface is rebuilt.
                        mHelper.setLineColor(color);
                        PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
                    }
                });
                mDialog.setAlphaSliderVisible(true);
                mDialog.show();
            }
        }
    }

    // Creates eleven menu items; the returned views are the objects that onMenuClick and
    // buildCommand compare and select.
    protected void addNotesMenu() {
        mSplines = notes_menu.addMenu(ResUtils.getString(R.string.write), R.drawable.icon_shuxie_new_notes);
        mEraser = notes_menu.addMenu(ResUtils.getString(R.string.rubber), R.drawable.icon_xiangpi_new_notes);
        mBrushColor = notes_menu.addMenu(ResUtils.getString(R.string.color), R.drawable.icon_yanse_new_notes);
        mBrushWidth = notes_menu.addMenu(ResUtils.getString(R.string.thickness), R.drawable.icon_cuxi_new_notes);

        select = notes_menu.addMenu(ResUtils.getString(R.string.choice), R.drawable.icon_xuanze_new_notes);
        circle = notes_menu.addMenu(ResUtils.getString(R.string.circle), R.drawable.icon_circle_new_notes);
        triangle = notes_menu.addMenu(ResUtils.getString(R.string.triangle), R.drawable.icon_sanjiaoxing_new_notes);
        rect = notes_menu.addMenu(ResUtils.getString(R.string.square), R.drawable.icon_zhengfangxing_new_notes);
        beeline = notes_menu.addMenu(ResUtils.getString(R.string.straight_line), R.drawable.icon_line_new_notes);

        mUndo = notes_menu.addMenu(ResUtils.getString(R.string.revoke), R.drawable.icon_chexiao_new_notes);
        mRedo = notes_menu.addMenu(ResUtils.getString(R.string.recovery), R.drawable.icon_huifu_new_notes);

    }

    // Only the right logo is handled here. Its popup menu depends on mVid, and its items go to
    // onMenuItemClick.
    @Override
    public void onClick(View v) {
        if (v == right_logo) {
            if (mHelper != null) {
                Log.d("xgw2", "---" + mVid);
                PopupMenuCompat menu1 = PopupMenuCompat.newInstance(getActivity(), right_logo);
                if (mVid > 0) {
                    menu1.inflate(R.menu.menu_notes3);
                } else {
                    menu1.inflate(R.menu.menu_notes2);
                }
                menu1.setOnMenuItemClickListener(NotesFragment.this);
                menu1.show();
            }
        }
    }

    // Save opens the category dialog, and menu_to_gongping writes and broadcasts a JPEG. The
    // method returns true for every item, so every click counts as consumed.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            if (mHelper != null) {
                showNotesesDialog();
            }
        }else if(item.getItemId()== R.id.menu_to_gongping){
            saveAndSendToGongping();
        }
        return true;
    }
    // The snapshot is taken on the calling thread; an OutOfMemoryError is logged and leaves bitmap
    // null. A background task then writes the image bytes to a random .jpg in the save folder, and
    // the path is broadcast only if that file exists.
    private void saveAndSendToGongping(){
        Bitmap bitmap = null;
        try{
            bitmap = mHelper.snapshot(false);
        }catch (OutOfMemoryError e){
            Log.d("xgw2", e.getMessage());
        }
        // A final copy is needed so the anonymous task can read the bitmap.
        final Bitmap finalBitmap = bitmap;
        new ExAsyncTask<File>(){
            @Override
            public void onPreExecute(){
                showLoading();
            }
            @Override
            public File doInBackground(){
                File file = new File(App.getSaveFolder(), UUID.randomUUID().toString() + ".jpg");
                FileOutputStream fos = null;
                final byte[] bytes = ImageUtils.bitmap2Bytes(finalBitmap);
                try{
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.flush();
                }catch(FileNotFoundException e){
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                    // A failure after the file was opened deletes the partial file, so the exists
                    // check in onPostExecute skips the broadcast.
                    file.delete();
                }finally{
                    if(fos != null){
                        try{
                            fos.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                }
                return file;
            }
            @Override
            public void onPostExecute(File file){
                dismissLoading();

                // The broadcast is a JsonProtocol with command "command_notes_to_gongping" and the
                // file's absolute path under "filePath".
                if(file != null && file.exists()){
                    Log.d("xgw2", file.getAbsolutePath() + "---getAbsolutePath");
                    JsonProtocol jsonProtocol = new JsonProtocol("command_notes_to_gongping");
                    jsonProtocol.put("filePath",file.getAbsolutePath());
                    sendBroadcast(jsonProtocol);
                }
            }
        }.execute();
    }

    @Override
    protected boolean hasLoading() {
        return true;
    }

    // Blocks a second upload while one is running. It is set in the HTTP onStart and reset on HTTP
    // failure and on both outcomes of the follow-up WebService call.
    private boolean pushing = false;

    // Category picked in the save dialog; its id tells the server which category the upload
    // belongs to.
    private Notes mSelectNotes;

    private void savePictureNotes(final Bitmap toBitmap) {
        if (pushing) {///防止重复
            return;
        }
        // A null bitmap comes from a snapshot that ran out of memory, and in that case nothing is
        // uploaded.
        if (toBitmap == null) {
            return;
        }
        new ExAsyncTask<RequestParams>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog(false);
            }

            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                try {
                    // From API 14 the image is encoded as WEBP at quality 10. Older devices use
                    // the two-argument encoder with 50. Both put the stream in the "file" part
                    // with a fixed file name.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        InputStream is = ImageUtils.bitmap2InputStream(toBitmap, Bitmap.CompressFormat.WEBP, 10);
                        params.addBodyParameter("file", is, is.available(), "123.webp");
                        params.addBodyParameter("fileFileName", "123.webp");

                    } else {
                        InputStream is = ImageUtils.bitmap2InputStream(toBitmap, 50);

                        params.addBodyParameter("file", is, is.available(), "123.jpg");
                        params.addBodyParameter("fileFileName", "123.jpg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                // The upload runs on xUtils' own threads. Its callbacks manage pushing and the
                // loading dialog, because the ExAsyncTask has already finished by then.
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        pushing = true;
                    }

                    @Override
                    public void onFailure(HttpException erro, String message) {
                        pushing = false;
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(message);
                    }

                    @Override
                    public void onSuccess(final ResponseInfo<String> res) {

                        // Categories without a positive id, such as the local default one, are
                        // sent as -1. For example, an id of 0 gives "-1".
                        long notesId = mSelectNotes != null && mSelectNotes.getId() > 0 ? mSelectNotes.getId() : -1;
                        // The upload's response body is passed on unchanged with the user id and
                        // category id to link the picture to the category.
                        WebService.getInsance(getActivity()).addPictureNotesItemToNotes(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                                                                            @Override
                                                                                            public void onResponse(QXResponse<Boolean> response) {
                                                                                                pushing = false;
                                                                                                dismissLoadingDialog();
                                                                                                // On a true result the screen closes after the
                                                                                                // toast. On false the loading dialog is removed and
                                                                                                // the screen stays open with no message.
                                                                                                if (response.getResult()) {
                                                                                                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.save_success));
                                                                                                    finish();
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onErrorResponse(VolleyError error) {
                                                                                                pushing = false;
                                                                                                dismissLoadingDialog();
                                                                                                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.save_note_failed));
                                                                                            }
                                                                                        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", notesId + "",
                                res.result);
                    }
                });
            }

        }.execute();

    }

    // The mHelper parameter hides the field and refers to the same helper passed in by
    // onMenuClick.
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showBrushWidthsDialog(final IViewHelper mHelper) {
        // The bar starts at the current stroke width, within its 0 to 20 range.
        mBrushWidthSeekBar.setProgress(mHelper.getStrokeWidth());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        dialog.setTitle(ResUtils.getString(R.string.please_select_the_brush_thickness));
        // The shared SeekBar is detached from the previous dialog first, because a view can have
        // only one parent.
        if (mBrushWidthSeekBar.getParent() != null) {
            ((ViewGroup) mBrushWidthSeekBar.getParent()).removeView(mBrushWidthSeekBar);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ResUtils.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming applies the bar's position directly as the new stroke width, for
                // example 8 gives a width of 8.
                mHelper.setStrokeWidth(mBrushWidthSeekBar.getProgress());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setView(mBrushWidthSeekBar);
        dialog.show();
    }

    // Category dialog, created once and reused; onConfigurationChanged dismisses it.
    private AlertDialog dialog;

    // Each call inflates new content and a new adapter filled from mNoteses, but reuses the same
    // AlertDialog. Its window is sized after show() from the fragment's current view size.
    private void showNotesesDialog() {
        View mGeneralStatus = LayoutInflater.from(getActivity()).inflate(R.layout.ex_notes_category, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        View create = mGeneralStatus.findViewById(R.id.create);
        ImageView cancel = (ImageView) mGeneralStatus.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        ListView listview = (ListView) mGeneralStatus.findViewById(R.id.listview);
        listview.setOnItemClickListener(new OnNotesItemClickLisener(dialog));
        mNotesAdapter = new NotesAdapter();
        listview.setAdapter(mNotesAdapter);
        mNotesAdapter.addAll(mNoteses);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);

        WindowManager.LayoutParams params = window.getAttributes();
        if ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.copyFrom(params);
            p.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            params = p;
        }
        if (!App.isTablet(InnerAPI.context)) {
            // On phones the width is 10/13 of the fragment view; for example, 1300 px gives 1000
            // px. On tablets it is fixed at 800.
            params.width = (getView().getWidth() * 10 / 13);// 宽度
        } else {
            params.width = 800;// 宽度
        }
        // Height is 10/12 of the view; for example, 1200 px gives 1000 px.
        params.height = (getView().getHeight() * 10 / 12);// 高度
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(params);
        // The content is set after show() and after the window attributes, replacing the empty
        // AlertDialog body.
        dialog.setContentView(mGeneralStatus);
    }

    // Only the left-button callback that receives the typed text does any work; the other three
    // callbacks are empty.
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showEditDialog() {
        showEditPromptDialog(getResources().getString(R.string.please_enter_the_note_category_name), 1, new ExDialogUtils.OnDiaLogClickListener() {

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }


            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, final String editTextInfo) {
                // Sends the typed name with the user id to create the category on the server. No
                // error handler is given.
                WebService.getInsance(getActivity()).createNotes(new ObjectRequest<Long, QXResponse<Long>>() {

                                                                     @Override
                                                                     public void onResponse(QXResponse<Long> response) {
                                                                         // The result is turned into a string and parsed back
                                                                         // into a Long to use as the new category's id.
                                                                         Long id = Long.valueOf(response.getResult() + "");
                                                                         Notes nt = new Notes();
                                                                         nt.setCreateTime(new Timestamp(System.currentTimeMillis()));
                                                                         nt.setTitle(editTextInfo);
                                                                         nt.setId(id);
                                                                         // The new category is put first in mNoteses and also
                                                                         // added to the open adapter, so it shows now and at
                                                                         // the top next time.
                                                                         mNoteses.add(0, nt);
                                                                         mNotesAdapter.add(nt, true);
                                                                     }
                                                                 }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
                        editTextInfo);
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }
        });
    }

    // Dismissing the category dialog matters because its width and height were computed from the
    // view size at the time it opened.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Item click handler for the category list. It keeps a reference to the dialog it has to
    // close.
    private class OnNotesItemClickLisener implements AdapterView.OnItemClickListener {
        private AlertDialog dialog;

        OnNotesItemClickLisener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Records the picked category before uploading, so savePictureNotes' success handler can
         * read its id. The snapshot is taken after the dialog is dismissed, and an
         * OutOfMemoryError leaves it null, which savePictureNotes ignores.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Notes notes = mNotesAdapter.getItem(position);
            mSelectNotes = notes;
            dialog.dismiss();
            Bitmap toBitmap = null;
            try{
                toBitmap = mHelper.snapshot(false);

            }catch (OutOfMemoryError e){
                Log.d("xgw2", "notesFragment onItemClick :: " + e.getMessage());
            }
            savePictureNotes(toBitmap);
        }

    }

    // Rows are inflated once and tagged with a ViewHolder. Recycled rows reuse the holder and only
    // have their title text reset.
    private class NotesAdapter extends EXBaseAdapter<Notes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_notes_list_item_layout, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(getItem(position).getTitle());
            return convertView;
        }

        private class ViewHolder {
            TextView text;
        }
    }

}
