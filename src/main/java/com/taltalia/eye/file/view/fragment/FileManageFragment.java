/*
 * Shows the files supplied by the presenter in a three-column sticky-header grid, and lets the
 * user open, multi-select, share or delete them. FileListPresenterImpl holds the edit mode. The
 * fragment reads that mode with getMode and asks the presenter to changeMode, requestFileList and
 * deleteFiles. It implements FileContract.FileView's showFiles, showDetail and showCenterTitle to
 * redraw. In Normal mode a tap opens PhotoPagerActivity and a long press enters Edit mode with
 * that item selected. In Edit mode the adapter reports selections through onSelectionChanged, and
 * the bottom menu acts on adapter.getSelectedPaths.
 */
package com.taltalia.eye.file.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.file.adapter.FileGridAdapter;
import com.taltalia.eye.file.contract.FileContract;
import com.taltalia.eye.file.data.FileDataSource;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.file.presenter.FileListPresenterImpl;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.listener.ItemSelectorListener;
import com.taltalia.eye.publico.model.EditMode;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理fragment
 */
public class FileManageFragment extends TitlebarBaseFragment implements FileContract.FileView, ItemSelectorListener {

    @BindView(R.id.sgv_file_file_grid)
    StickyGridHeadersGridView sgvFileGrid;
    @BindView(R.id.iv_file_all_select)
    ImageView ivAllSelect;
    @BindView(R.id.iv_file_share)
    ImageView ivShare;
    @BindView(R.id.iv_file_delete)
    ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu)
    LinearLayout llBottomMenu;

    /**
     * Backing list passed to the adapter and sent whole to the photo pager; showFiles refills it
     * in place, so the same instance stays in use.
     */
    private List<FileItem> files = new ArrayList<>();
    private FileGridAdapter adapter;                // 图片文件的适配器
    public EditMode mode = EditMode.Normal;       // 编辑模式（普通或编辑状态）
    private boolean allSelected = false;            // 全选标志
    /**
     * Last selection reported by the adapter; onResume skips reloading while it is non-empty, so
     * showFiles' clearSelection does not wipe an active selection.
     */
    private List<String> selectedPaths;             // 选中的文件路径

    @Override
    public Presenter createPresenter() {
        return createPresenterImpl();
    }

    /**
     * Builds the presenter with a fresh FileDataSource; every other method casts getPresenter()
     * back to this type to reach its mode, flags and requests.
     */
    public FileListPresenterImpl createPresenterImpl() {
        return new FileListPresenterImpl(new FileDataSource(), this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The left title button toggles the drawer only when the host is MainActivity; in any
        // other host it does nothing.
        setupTitlebarWithButton(getString(R.string.filemanager_menu), R.drawable.selector_title_menu, v -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).toggleDrawer();      //打开/关闭Drawer
            }
        });
        // The right button flips between Normal and Edit through the presenter; it is ignored
        // while adapter is still null.
        setRightButton(R.drawable.selector_file_edit, v -> {
            // 更换显示模式
            if (adapter != null) {
                if (((FileListPresenterImpl) getPresenter()).getMode() == EditMode.Normal) {
                    ((FileListPresenterImpl) getPresenter()).changeMode(EditMode.Edit);
                }else if(((FileListPresenterImpl) getPresenter()).getMode() == EditMode.Edit) {
                    ((FileListPresenterImpl) getPresenter()).changeMode(EditMode.Normal);
                }
            }
        });
        sgvFileGrid.setNumColumns(3);
    }

    @Override
    public void initAdapter() {
        // The adapter starts in the presenter's current mode rather than a fixed Normal.
        adapter = new FileGridAdapter(getActivity(), files, sgvFileGrid, ((FileListPresenterImpl) getPresenter()).getMode());
        sgvFileGrid.setAdapter(adapter);

        sgvFileGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (((FileListPresenterImpl) getPresenter()).getMode() == EditMode.Normal) {
                Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                Bundle b = new Bundle();
                // The whole list goes to the pager along with the tapped position as image_index;
                // files is an ArrayList, which makes the Serializable cast hold.
                b.putSerializable("image_urls", (Serializable) files);
                intent.putExtra("image_index", position);
                intent.putExtras(b);
                // Request code 100 is not checked on return; onActivityResult reacts only to
                // result code 200.
                startActivityForResult(intent,100);
            }
        });

        // In Normal mode a long press switches to Edit, selects the pressed item and returns true,
        // so no tap follows it; in Edit mode it returns false and leaves the press to the grid.
        sgvFileGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            if (((FileListPresenterImpl) getPresenter()).getMode() == EditMode.Normal) {
                ((FileListPresenterImpl) getPresenter()).changeMode(EditMode.Edit);
                adapter.selectItem(position);
                return true;
            }
            return false;
        });
    }

    /**
     * Passes the current mode back to changeMode instead of switching it, so whatever the
     * presenter does on a mode change runs again.
     */
    @Override
    public void reloadData() {
        ((FileListPresenterImpl) getPresenter()).changeMode(((FileListPresenterImpl) getPresenter()).getMode());
    }

    @Override
    public void showFiles(List<FileItem> items) {
        // Clears before adding, so the fragment's list mirrors items exactly; the selection is
        // dropped because old positions may not match the new list.
        files.clear();
        files.addAll(items);
        adapter.clearSelection();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDetail(EditMode mode) {
        // Leaving Edit clears the selection, detaches this fragment as the listener and resets
        // allSelected, so the next Edit session starts from zero, matching the "(0)" title set on
        // entry.
        if (mode == EditMode.Normal) {
            adapter.clearSelection();
            adapter.setOnItemSelectorListener(null);
            allSelected = false;
            setCenterTitle(getString(R.string.filemanager_menu));
            setRightButtonIcon(R.drawable.selector_file_edit);
            llBottomMenu.setVisibility(View.GONE);
        } else if (mode == EditMode.Edit) {
            adapter.setOnItemSelectorListener(FileManageFragment.this);
            setCenterTitle(getString(R.string.filemanager_menu) + "(0)");
            setRightButtonIcon(R.drawable.selector_file_edit_cancel);
            llBottomMenu.setVisibility(View.VISIBLE);
        }
        // The adapter's mode is set last, after the listener and selection for that mode are in
        // place.
        adapter.setMode(mode);
    }

    @Override
    public void showCenterTitle(String title) {
        setCenterTitle(title);
    }

    @OnClick({R.id.iv_file_all_select, R.id.iv_file_share, R.id.iv_file_delete})
    public void onViewClicked(View view) {
        // Returns early when ClickUtil reports a fast repeat on the same view id.
        if (ClickUtil.isFastDoubleClick(view.getId())) return;
        switch (view.getId()) {
            // 全选/全不选
            case R.id.iv_file_all_select:
                allSelected = !allSelected;
                adapter.setAllSelected(!allSelected);
                break;
            // 分享
            case R.id.iv_file_share:
                List<String> selectedShare = adapter.getSelectedPaths();
                // Nothing to share when no file is selected.
                if (selectedShare == null || selectedShare.isEmpty()) return;

                ArrayList<Uri> fileUris = new ArrayList<>();
                String fileType = null;
                boolean isImage = true;
                // 把文件path转为uri
                for (int i = 0; i < selectedShare.size(); i++) {
                    // Each path becomes a URI; the MIME type is read per file, and isImage stays
                    // true only if every file's type starts with image/.
                    File jpegFile = new File(selectedShare.get(i));
                    fileType = DateUtil.getMimeType(jpegFile.getAbsolutePath());
                    if (!fileType.startsWith("image/")) {
                        isImage = false;
                    }
                    Uri sharedUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(App.getInstance(), "com.golite.eye.fileprovider", jpegFile) : Uri.fromFile(jpegFile);
                    fileUris.add(sharedUri);
                }
                //有1个以上(即多个)的文件才调用ACTION_SEND_MULTIPLE
                boolean multiple = fileUris.size() > 1;
                Intent shareIntent = new Intent(multiple
                        ? Intent.ACTION_SEND_MULTIPLE
                        : Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= 24) {
                    // Lets the receiving app read the content URIs it is handed.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (multiple) {
                    if (isImage) {
                        shareIntent.setType(fileType);
                    } else {
                        shareIntent.setType("*/*");
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                } else {
                    // When sharing just one file, you'll typically specify the MIME type
                    shareIntent.setType(fileType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                }
                // The share is silently skipped when DateUtil.isIntentAvailable reports no
                // handler.
                if(DateUtil.isIntentAvailable(getActivity(), shareIntent)){
                    startActivity(shareIntent);
                }
                break;
            // 删除
            case R.id.iv_file_delete:
                List<String> selected = adapter.getSelectedPaths();
                if (selected == null || selected.isEmpty()) return;

                // Deletion happens only on the positive button, and it uses the list captured when
                // the dialog opened.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.resure_delete)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> {
                            ((FileListPresenterImpl) getPresenter()).deleteFiles(selected);
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onSelectionChanged(int selectionCount, Object obj) {
        setCenterTitle(getString(R.string.filemanager_menu) + "(" + selectionCount + ")");
        // The adapter hands over the selection as Object; it is kept here only for the onResume
        // check.
        selectedPaths = (List<String>) obj;
    }

    @Override
    public void onResume() {
        super.onResume();
        //自动加载数据
        if (!((FileListPresenterImpl) getPresenter()).permissionDenied && !((FileListPresenterImpl) getPresenter()).requesting && (selectedPaths == null || selectedPaths.isEmpty())) {
            ((FileListPresenterImpl) getPresenter()).requestFileList();
        } else {
            ((FileListPresenterImpl) getPresenter()).permissionDenied = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not call onPause or onResume themselves, so they are
        // forwarded here and a re-shown fragment reloads like a resumed one.
        if(hidden) {
            onPause();
        }
        else{
            onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on result code 200 from any started activity, whatever its request code.
        if(resultCode == 200) {
            ((FileListPresenterImpl) getPresenter()).requestFileList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared list and the adapter's selection when the view goes away; this relies
        // on initAdapter having run.
        files.clear();
        adapter.clearSelection();
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_fragment_filemanage;
    }
}
