/*
 * Hosts one screen container that moves from a start fragment, to a picked image, to a tabbed view
 * of two processed bitmaps kept by the BitmapHolder singleton, and writes either bitmap out as a
 * JPEG. A gallery result copies the chosen file into app storage, loads it, resets the fragment
 * factory's states and records both bitmaps' generation IDs as a baseline. The tab fragment is
 * then queued in mPendingTransaction and committed in onResume. Edits are detected by comparing
 * current generation IDs with that baseline. Saving uses a document-creation intent on Android 4.4
 * and later, or a background file write with a Handler-driven progress dialog before that, while
 * mDialogId routes each dialog's button press in onClick.
 */
package com.zentario.nudia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zentario.nudia.dialog.AboutDialog;
import com.zentario.nudia.dialog.ImageDialog;
import com.zentario.nudia.fragment.IndexedFragment;
import com.zentario.nudia.fragment.SlidingTabsImageFragment;
import com.zentario.nudia.fragment.StartFragment;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.framework.IndexedImageFragmentFactory;
import com.zentario.util.FileUtil2;

import java.io.File;

import org.opencv.android.OpenCVLoader;

/**
 * One DialogInterface.OnClickListener (this activity) serves every dialog built in
 * showOperationDialog, so button handling depends on mDialogId rather than on the dialog object.
 */
public class MainActivity extends FragmentActivity
        implements DialogInterface.OnClickListener,
                   IndexedFragment.IndexedFragmentListener,
                   SlidingTabsImageFragment.OnTabSelectedListener,
                   StartFragment.OnTextItemClickListener,
                   Toolbar.OnMenuItemClickListener {

    private final static String TAG = "MainActivity";

    // OpenCVの初期化
    static {
        // Runs once when the class is loaded, so the native library is set up before onCreate or
        // any image processing in this process.
        OpenCVLoader.initDebug();
    }

    // AdMov関連
    private AdView mAdView;
    /**
     * Shown after a save starts; its listener requests a fresh ad on close so a later isLoaded
     * check can succeed again.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Request codes that let onActivityResult tell the gallery pick apart from the
     * document-creation save.
     */
    static final private int REQUEST_GALLERY = 0;
    static final private int WRITE_REQUEST_CODE = 43;

    /**
     * Display name from the picked URI; only the part before its first dot is used for the
     * suggested save title.
     */
    private String mSrcFileName;
    /**
     * Full source path, used before Android 4.4 to build the output path and again for the media
     * scan after the write.
     */
    private String mSrcFilePath;
    /**
     * Either "_NUDIA_WB" or "_NUDIA_PD"; it must be set before saveEditedImage, because the writer
     * thread reads it to pick which bitmap to write.
     */
    private String mStoreFilePostfix;

    /**
     * Generation IDs taken right after loading; isModifiedBitmap compares against them to tell
     * whether either bitmap was edited.
     */
    private int mBitmapIdWB;
    private int mBitmapIdPD;
    /**
     * Set true as soon as a save thread starts and back to false by saveFragmentState; with
     * isModifiedBitmap it decides whether back closes without a prompt.
     */
    private boolean mBitmapSaved;
    /**
     * True while a save-then-close chosen in the save prompt is pending; whichever save path
     * finishes first runs the close transaction and clears it.
     */
    private boolean mCloseFlag;

    // ダイアログ表示
    final static private int START_PROGRESS_DIALOG = 10;
    /**
     * Message codes sent to mHandler; the writer thread sends STOP after the file is written.
     */
    final static private int STOP_PROGRESS_DIALOG = 20;
    final static private int STOP_AFTER_CLOSE = 30;

    /**
     * Identifies the dialog currently on screen; showOperationDialog sets it and onClick reads and
     * clears it, so only one dialog is tracked at a time.
     */
    private int mDialogId;
    final static private int QUIT_DIALOG = 100;
    final static private int OVERWRIDE_DIALOG= 400;
    final static private int SAVECLOSE_DIALOG = 500;
    final static private int CAUTION_DIALOG_RGBFMT = 700;
    final static private int CAUTION_DIALOG_OUTOFMEM = 800;
    final static private int CAUTION_DIALOG_FAILEDTOLOAD = 300;
    final static private int SELECT_DIALOG = 900;

    /**
     * Builds the fragment for an index and keeps each one's state; its state is written to and
     * read from the instance-state bundle.
     */
    private IndexedImageFragmentFactory mFgFactory;

    private Handler mHandler;

    /**
     * onActivityResult runs before the activity is resumed, so fragment changes made there are
     * stored here and committed in onResume, after the state is restored.
     */
    private FragmentTransaction mPendingTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created on the main thread, so handleMessage runs there even when the writer thread
        // sends the message, which lets it touch dialogs and fragments.
        mHandler = new Handler(){
            // ProgressDialog：画像保存時に表示
            ProgressDialog mPd ;
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case START_PROGRESS_DIALOG:
                        mPd= new ProgressDialog(MainActivity.this);
                        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mPd.setMessage(getString(R.string.saving_dialog_title));
                        mPd.show();
                        break;

                    case STOP_PROGRESS_DIALOG:
                        mPd.dismiss();
                        // メディアディレクトリをスキャンして画像をlistに追加
                        String outFilePath = mSrcFilePath.replaceFirst("\\.[^/]*$", "") + mStoreFilePostfix + ".jpeg";
                        FileUtil2.mediaScan(outFilePath,getApplicationContext());
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        // Save-then-close: the tab screen is closed only once the write has
                        // finished.
                        if (mCloseFlag) {
                            FragmentTransaction tran = getCloseFragmentTransaction();
                            tran.commit();
                            mCloseFlag = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // フレームレイアウトに初期画面表示
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the FragmentManager restores the fragments
            // itself, and adding here would stack a second start fragment.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, StartFragment.newInstance(), "START_FRAGMENT");
            transaction.commit();
            // The new-feature notice, until its OK stores the key
            if (!getSharedPreferences("setting", MODE_PRIVATE).getBoolean("new_feature_2.0.1", false)) {
                ImageDialog.newInstance().show(getFragmentManager(), "image_dialog");
            }
        }

        //　BitmapHolderの初期化
        BitmapHolder.getInstance().init(this);

        // toolbarの設定
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#fafafa"));

        // AdMobの設定
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice("28F811F21248256D02A5BCA0A6AF5A06")
                .addTestDevice("37EF925EBC4946394E51447D8980F19F")
                .addTestDevice("BFCE105F5634E216F04375736D50413C")
                .addTestDevice("3E7403EEF6F7901BBC5F2A90732C5813")
                .addTestDevice("86A5A1DF4F128EA9FD8D454B3EE0A49B")
                .addTestDevice("B11E7865741FF6564C5A077997BE0FE1")
                .addTestDevice("D3466DAEE9B1523166FAA6899FBE0D38")
                .addTestDevice("E43C0E54B6C1C2F3DCEAE4175564D0C3")
                .build();
        // The banner is made in code and placed in layout_ad; onPause, onResume and onDestroy pass
        // the lifecycle on to it.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout adLayout = findViewById(R.id.layout_ad);
        adLayout.addView(mAdView);
        mAdView.loadAd(adRequest);

        // AdMobの設定(戻る、閉じるで表示)
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        mFgFactory = new IndexedImageFragmentFactory();

        // Enabled from the start, so this callback handles every back press while the activity is
        // alive instead of the default finish.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment fg = getSupportFragmentManager().
                        findFragmentById(R.id.container);
                // Start screen asks to quit, an indexed fragment handles back itself, and the tab
                // screen closes directly unless there are edits that have not been saved, in which
                // case it asks whether to save first.
                if (fg instanceof StartFragment) {
                    showOperationDialog(QUIT_DIALOG);
                } else if(fg instanceof IndexedFragment) {
                    ((IndexedFragment) fg).onBackPressed();
                } else if (!isModifiedBitmap() || mBitmapSaved) {
                    // Nothing unsaved on the tab screen: it closes as the save prompt's No does.
                    getCloseFragmentTransaction().commit();
                } else if (isModifiedBitmap()){
                    if (!mBitmapSaved){
                        showOperationDialog(SAVECLOSE_DIALOG);
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this,backPressedCallback);
    }

    @Override
    public void onPause() {
        // The ad view is paused before the activity's own pause and resumed after it in onResume.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
        // Commits the tab-screen or close transaction queued by onActivityResult, then clears it
        // so it runs only once.
        if (mPendingTransaction != null ) {
            mPendingTransaction.commit();
            mPendingTransaction = null;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fg = fm.findFragmentById(R.id.container);
        // The start screen has no loaded image, so there is nothing to reload.
        if(fg.getTag().equals("START_FRAGMENT")){
            return;
        }
        try {
            // When BitmapHolder reports a reload, the stored fragment states are reset to match
            // the new bitmaps.
            if (BitmapHolder.getInstance().reloadBitmap()) {
                mFgFactory.resetState();
            }
        } catch (Error | Exception e)  {
            Log.e(TAG,e.toString());
            // すべてのfragmentアーカイブをpop
            for(int i=0;i < fm.getBackStackEntryCount();i++) {
                FragmentTransaction ft = getCloseFragmentTransaction();
                ft.commit();
            }
            // The last pop brings the start fragment back; adding it again would throw.
        }
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void replaceFragment(Integer targetFragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 新規のfragmentを設定
        transaction.replace(
                R.id.container,
                mFgFactory.getFragment(targetFragment),
                "INDEXED_FRAGMENT")
                .addToBackStack(null).commit();

    }

    @Override
    public void saveFragmentState() {
        // 現在選択中のフラグメントの状態を記録
        FragmentManager fm = getSupportFragmentManager();
        // Stores the shown indexed fragment's state in the factory and marks the bitmaps as
        // unsaved, so a later back press on the tab screen checks for edits again.
        Fragment fg = fm.findFragmentByTag("INDEXED_FRAGMENT");
        if (fg != null) {
            mFgFactory.updateState((IndexedFragment) fg);
            mBitmapSaved = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Gallery pick: the file is copied before BitmapHolder.loadBitmap is called, and a failure
        // at any step shows a caution dialog and leaves the screen as it was.
        if (requestCode == REQUEST_GALLERY){
            if (resultCode == RESULT_OK){
                Uri uri = data.getData();
                try {
                    // 画像を内部ストレージに保存
                    String myDir = getApplicationInfo().dataDir + "/image_chache";
                    FileUtil2.copy(MainActivity.this, uri, myDir);

                    // 指定した画像を読み込み
                    BitmapHolder.getInstance().loadBitmap();
                    // fragment stateの初期化
                    mFgFactory.initState();

                    // bitmap IDを読み込み
                    mBitmapIdWB = BitmapHolder.getInstance().whitebandBitmap.getGenerationId();
                    mBitmapIdPD = BitmapHolder.getInstance().polkadotBitmap.getGenerationId();

                } catch (BitmapHolder.RGBFormatException fe) {
                    Log.e(TAG,fe.toString());
                    showOperationDialog(CAUTION_DIALOG_RGBFMT);
                    return;
                } catch (OutOfMemoryError oe) {
                    Log.e(TAG, oe.toString());
                    showOperationDialog(CAUTION_DIALOG_OUTOFMEM);
                    return;
                } catch (Error | Exception e)  {
                    Log.e(TAG,e.toString());
                    showOperationDialog(CAUTION_DIALOG_FAILEDTOLOAD);
                    return;
                }

                // 取り込んだ画像のファイル名とパスを取得
                mSrcFileName = FileUtil2.getFileName(this,uri);
                mSrcFilePath = FileUtil2.getFilePath(this,uri);

                // tab fragmentに入れ替え
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(
                        R.id.container,
                        SlidingTabsImageFragment.newInstance(),
                        "TAB_FRAGMENT")
                        .addToBackStack(null);
                // Not committed here; onResume commits it once the activity is running again.
                mPendingTransaction = transaction;
            }
        } else if(requestCode == WRITE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 非同期処理でjpgファイルとして書き出し
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 選択された保存先に画像を書き出し
                        if (mStoreFilePostfix.equals("_NUDIA_WB")) {
                            FileUtil2.save(
                                    getApplicationContext(),
                                    BitmapHolder.getInstance().whitebandBitmap,
                                    data.getData());
                        } else if (mStoreFilePostfix.equals("_NUDIA_PD")) {
                            FileUtil2.save(
                                    getApplicationContext(),
                                    BitmapHolder.getInstance().polkadotBitmap,
                                    data.getData());
                        }
                    }
                });
                thread.start();
                mBitmapSaved = true;
                // The close is queued like the tab transaction and committed in onResume.
                if (mCloseFlag) {
                    FragmentTransaction tran = getCloseFragmentTransaction();
                    mPendingTransaction = tran;
                    mCloseFlag = false;
                }
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both save items share one branch and differ only in the postfix; the method returns false on
     * every path.
     */
    public boolean onMenuItemClick(MenuItem item) {
        // ツールバーメニュー
        switch (item.getItemId()) {
            case R.id.action_save_whiteband:
            case R.id.action_save_polkadot:
                // With no edit since loading there is nothing new to write.
                if (!isModifiedBitmap()) {
                    // 画像が編集されていない場合はtoastを出して抜ける
                    Toast.makeText(this,getString(R.string.not_save_caution),Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (item.getItemId() == R.id.action_save_whiteband) {
                        mStoreFilePostfix = "_NUDIA_WB";
                    } else if (item.getItemId() == R.id.action_save_polkadot) {
                        mStoreFilePostfix = "_NUDIA_PD";
                    }
                    saveEditedImage(false);
                }
                break;
            case R.id.action_quit:
                showOperationDialog(QUIT_DIALOG);
                break;
            case R.id.action_about:
                AboutDialog aboutDialog = AboutDialog.newInstance();
                aboutDialog.show(getFragmentManager(),"about_dialog");
                break;
        }
        return false;
    }

    /**
     * The caller must commit the result. It removes the current container fragment and, once
     * committed, pops the back stack; from the tab screen the pop reverses the replace and the
     * start fragment returns.
     */
    private FragmentTransaction getCloseFragmentTransaction() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fg = fm.findFragmentById(R.id.container);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .remove(fg)
                .runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().popBackStack();
                    }
                });
        return ft;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copied and cleared before the switch, so a dialog opened from a branch (SELECT from
        // SAVECLOSE) keeps the ID it sets.
        final int dialogId = mDialogId;
        mDialogId = 0;

        // ダイアログの種類によって処理を分岐
        switch(dialogId) {

            case OVERWRIDE_DIALOG:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Yes to overwrite calls the save again with overwrite true, which skips the
                    // file-exists check.
                    saveEditedImage(true);
                }
                break;
            case SAVECLOSE_DIALOG:
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // 保存せずにfragmentを取り除く
                    FragmentTransaction ft = getCloseFragmentTransaction();
                    ft.commit();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Set before the format is chosen so the save that follows also closes the tab
                    // screen.
                    mCloseFlag = true;
                    showOperationDialog(SELECT_DIALOG);
                }
                break;
            case SELECT_DIALOG:
                // Yes maps to the white-band bitmap and No to the polka-dot one, matching the
                // button labels set in showOperationDialog.
                if (which== DialogInterface.BUTTON_POSITIVE) {
                    mStoreFilePostfix = "_NUDIA_WB";
                } else if (which== DialogInterface.BUTTON_NEGATIVE) {
                    mStoreFilePostfix = "_NUDIA_PD";
                }
                saveEditedImage(false);
                break;
            case QUIT_DIALOG:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            case CAUTION_DIALOG_RGBFMT:
            case CAUTION_DIALOG_OUTOFMEM:
            case CAUTION_DIALOG_FAILEDTOLOAD:
            default:
        }
    }

    /**
     * Records the mode in mDialogId before building, so onClick knows which dialog answered;
     * caution dialogs have only an OK button, and a mode not listed shows a dialog with no
     * message.
     */
    private void showOperationDialog(int mode) {
        AlertDialog.Builder b;
        mDialogId = mode;
        b = new AlertDialog.Builder(this,R.style.AppDialogTheme);
        switch(mDialogId){
            case QUIT_DIALOG:
                b.setMessage(getString(R.string.quit_dialog_title))
                        .setPositiveButton(R.string.yes, this)
                        .setNegativeButton(R.string.no, this);
                break;

            case OVERWRIDE_DIALOG:
                b.setMessage(getString(R.string.overwrite_dialog_title))
                        .setPositiveButton(R.string.yes, this)
                        .setNegativeButton(R.string.no, this);
                break;
            case SAVECLOSE_DIALOG:
                b.setMessage(getString(R.string.saveclose_dialog_title))
                        .setPositiveButton(R.string.yes, this)
                        .setNegativeButton(R.string.no, this);
                break;
            case CAUTION_DIALOG_FAILEDTOLOAD:
                b.setTitle(getString(R.string.caution_dialog_title))
                        .setMessage(R.string.caution_dialog_msg_loadfailed)
                        .setPositiveButton(R.string.ok, this);
                break;
            case CAUTION_DIALOG_RGBFMT:
                b.setTitle(getString(R.string.caution_dialog_title))
                        .setMessage(R.string.caution_dialog_msg_rgbfmt)
                        .setPositiveButton(R.string.ok, this);
                break;
            case CAUTION_DIALOG_OUTOFMEM:
                b.setTitle(getString(R.string.caution_dialog_title))
                        .setMessage(R.string.caution_dialog_msg_outofmem)
                        .setPositiveButton(R.string.ok, this);
                break;
            case SELECT_DIALOG:
                b.setMessage(getString(R.string.select_dialog_title))
                        .setPositiveButton(R.string.whiteband, this)
                        .setNegativeButton(R.string.polkadot, this);
                break;
            default:break;
        }
        AlertDialog dialog = b.create();
        dialog.show();
    }


    @Override
    public void loadNewImage() {
        // 画像の選択
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG,"onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (mFgFactory != null) {
            mFgFactory.saveInstanceState(outState);
        }
        outState.putString("SRC_FILE_NAME", mSrcFileName);
        outState.putString("SRC_FILE_PATH", mSrcFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG,"onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        if (mFgFactory != null) {
            mFgFactory.restoreInstanceState(savedInstanceState);
        }
        mSrcFileName = savedInstanceState.getString("SRC_FILE_NAME");
        mSrcFilePath = savedInstanceState.getString("SRC_FILE_PATH");
    }

    /**
     * True when either bitmap's generation ID differs from the baseline taken after loading, so
     * both bitmaps must already exist when this is called.
     */
    private boolean isModifiedBitmap() {
        Bitmap checkPd = BitmapHolder.getInstance().polkadotBitmap;
        Bitmap checkWb = BitmapHolder.getInstance().whitebandBitmap;
        return (mBitmapIdPD != checkPd.getGenerationId() ||
                mBitmapIdWB != checkWb.getGenerationId());
    }

    private void requestNewInterstitial() {
        // A new request is built each time because each one is used for a single load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("28F811F21248256D02A5BCA0A6AF5A06")
                .addTestDevice("37EF925EBC4946394E51447D8980F19F")
                .addTestDevice("BFCE105F5634E216F04375736D50413C")
                .addTestDevice("3E7403EEF6F7901BBC5F2A90732C5813")
                .addTestDevice("B11E7865741FF6564C5A077997BE0FE1")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void saveEditedImage(boolean overwrite) {
        // Android 4.4以降と以前とで書き出し方法を分けて実装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Suggested title only. Example: "cat.photo.png" splits to "cat", giving
            // "cat_NUDIA_PD.jpeg"; a name with no dot is kept whole.
            String outFileName = mSrcFileName.split("\\.")[0] + mStoreFilePostfix + ".jpeg";
            // インテントのパラメータでファイルの種類を定義
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_TITLE, outFileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 the picker is limited to local storage.
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            // The chosen URI returns to onActivityResult under WRITE_REQUEST_CODE, where the write
            // happens.
            startActivityForResult(intent,WRITE_REQUEST_CODE);
        } else {
            // Android Ver 4.4未満は以前のファイル保存方法を実装する
            String storeFilePath = mSrcFilePath.replaceFirst("\\.[^/]*$", "") + mStoreFilePostfix + ".jpeg";
            // 上書きの有無を確認するため保存するファイルの存在を確認
            File file = new File(storeFilePath);
            // ファイルが存在して、上書きの否定が選択されていた場合
            if (file.exists() && !overwrite) {
                // Yes in this dialog calls the method again with overwrite true.
                showOperationDialog(OVERWRIDE_DIALOG);
                return;
            }

            // Sent before the thread starts so the progress dialog exists before the thread's STOP
            // message reaches the handler.
            mHandler.sendEmptyMessage(START_PROGRESS_DIALOG);

            // 非同期処理でjpgファイルとして書き出し
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 画像の書き出し
                    if (mStoreFilePostfix.equals("_NUDIA_WB")) {
                        // storeFilePath is captured by the runnable; the postfix picks which
                        // bitmap is written.
                        FileUtil2.save(BitmapHolder.getInstance().whitebandBitmap, storeFilePath);
                    } else if (mStoreFilePostfix.equals("_NUDIA_PD")) {
                        FileUtil2.save(BitmapHolder.getInstance().polkadotBitmap, storeFilePath);
                    }
                    Message msg = new Message();
                    msg.what = STOP_PROGRESS_DIALOG;
                    mHandler.sendMessage(msg);
                }
            });
            thread.start();
            // Marked saved once the thread starts, before the write finishes.
            mBitmapSaved = true;
        }
    }
}
