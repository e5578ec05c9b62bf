/*
 * Lists the recordings of the App4UAudio folder under VoiceRecorderFragment.voiceRootPath in a
 * grid, oldest first, each item showing its name without ".gp3". onAttach creates fileList.
 * onCreateView starts a worker thread that reads the folder and hands the result back to the UI
 * thread. Tapping an item opens a VoiceFileManagementDialog for its path and position. One
 * fileList instance is shared by the adapter and the dialog callbacks, which edit it in place on
 * delete and rename or open a neighbour's dialog for FF and REW. Its contents are swapped rather
 * than the reference, so the adapter always sees the current list.
 */
package tw.bravovik.audio.voicerecorder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VoiceFileManagementFragment extends Fragment {
    private View view;
    private FragmentActivity activity;
    private GridViewAdapter gridAdapter;
    private ArrayList<imageArray> fileList;
    private int currentIdx;
    public VoiceFileManagementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
        if (activity == null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }
        // Created here, before onCreateView loads into it, and recreated on every attach.
        fileList = new ArrayList<imageArray>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_voice_file_management, container, false);

        // Returns at once; the grid is filled later, when the worker thread posts its results.
        getImageFileList();

        return view;
    }

    /**
     * Cached in each item view's tag so recycled views skip findViewById.
     */
    class ViewHolder {
        TextView aliasName;
        public View imageAlias;
    }
    private VoiceFileManagementDialog.ButtonClickListener voiceDialogButtonClickListener = new VoiceFileManagementDialog.ButtonClickListener(){

        @Override
        public void onDeleteButtonClickListener(int index) {
            Log.v("VOICE", "onDeleteButtonClickListener" );
            // Indexes outside the list are ignored; a removal shifts every later item down by one.
            if (fileList.size() > index) {
                fileList.remove(index);
                setImageUI();
            }
        }

        @Override
        public void onCloseButtonClickListener(int index) {
            Log.v("VOICE", "onCloseButtonClickListener");
        }
        @Override
        public void onRenameButtonClickListener(int index, String newFileName) {
            Log.v("VOICE", "onRenameButtonClickListener");
            // Derives the shown name from the new path: "/x/App4UAudio/talk.gp3" gives the title
            // "talk.gp3" and the alias "talk".
            int idx = newFileName.lastIndexOf("/");
            String title = newFileName.substring(idx+1);
            fileList.get(index).aliasName = deleteDeputyFileName(title);
            fileList.get(index).filePath = newFileName;
            setImageUI();
        }
        @Override
        public void onFFButtonClickListener(int index) {
            Log.v("VOICE", "onFFButtonClickListener:" + index);
            // Opens the next item only if one exists: with three items and index 2, 3 > 3 fails
            // and nothing opens, while the calling dialog still closes.
            if (fileList.size() > (index+1)) {
                imageArray item = fileList.get(index+1);
                VoiceFileManagementDialog mp3PlayerDialog = new VoiceFileManagementDialog(activity, item.filePath, (index+1));
                mp3PlayerDialog.setListener(voiceDialogButtonClickListener);
                mp3PlayerDialog.show();
            }
        }
        @Override
        public void onREWButtonClickListener(int index) {
            Log.v("VOICE", "onREWButtonClickListener:" + index);
            // At index 0 there is no previous item, so nothing opens.
            if (index > 0) {
                imageArray item = fileList.get(index-1);
                VoiceFileManagementDialog mp3PlayerDialog = new VoiceFileManagementDialog(activity, item.filePath, (index-1));
                mp3PlayerDialog.setListener(voiceDialogButtonClickListener);
                mp3PlayerDialog.show();
            }
        }
    };
    /**
     * data is the fragment's fileList itself, so list edits appear after notifyDataSetChanged.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context context;
        private ArrayList data;
        private LayoutInflater inflater = null;
        public GridViewAdapter(Context c, View view, ArrayList objects) {
            context = c;
            data = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final imageArray item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.voice_file_content,parent,false);
                holder = new ViewHolder();
                holder.aliasName =  convertView.findViewById(R.id.textAlias);
                holder.imageAlias =  convertView.findViewById(R.id.imageAlias);
                convertView.setTag(holder);
            } else {
                // view (convertView) is re-used directly
                holder = (ViewHolder) convertView.getTag();

            }
            // A position past the end returns the view unfilled.
            if (position >= data.size()){
                return convertView;
            }
            item = (imageArray) data.get(position);
            holder.aliasName.setText(item.aliasName);

            // Click event for single gridview Item
            holder.aliasName.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(android.view.View v)
                {
                    VoiceFileManagementDialog mp3PlayerDialog = new VoiceFileManagementDialog(activity, item.filePath, position);
                    mp3PlayerDialog.setListener(voiceDialogButtonClickListener);
                    mp3PlayerDialog.show();
                }
            });
            holder.imageAlias.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(android.view.View v)
                {
                    VoiceFileManagementDialog mp3PlayerDialog = new VoiceFileManagementDialog(activity, item.filePath,position);
                    mp3PlayerDialog.setListener(voiceDialogButtonClickListener);
                    mp3PlayerDialog.show();
                }
            });

            return convertView;
        }

    }

    private void getImageFileList() {
        if (activity==null || activity.getFilesDir()==null) {
            return;
        }

        // A worker thread fills a list of its own; fileList, which the adapter and the dialogs'
        // callbacks use, is replaced by it on the UI thread before the adapter is refreshed.
        final ArrayList<imageArray> loadList = new ArrayList<imageArray>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    imageArray item;
                    String rootFilePath = VoiceRecorderFragment.voiceRootPath + "/App4UAudio";
                    File f = new File(rootFilePath);
                    if (f.isDirectory()) {
                        // listFiles returns null on an I/O error; Arrays.sort then throws, and the
                        // catch leaves loadList empty.
                        File[] sortfiles = f.listFiles();
                        // Sort by last modified time, oldest first
                        Arrays.sort(sortfiles, new Comparator<File>()
                        {
                            public int compare(File o1, File o2) {
                                // Returns the sign of the long difference rather than casting it
                                // to int, which could overflow: times 5000 and 2000 give 1, so the
                                // older file sorts first.
                                long k = o1.lastModified() - o2.lastModified();
                                if(k > 0)
                                    return 1;
                                else if(k == 0)
                                    return 0;
                                else
                                    return -1;
                            }
                            public boolean equals(Object obj) {
                                return true;
                            }
                        });
                        // Every entry of the folder, subdirectories included, becomes an item.
                        for (int i=0;i<sortfiles.length;i++) {
                            item = new imageArray();
                            String filepath = sortfiles[i].getName();
                            item.aliasName = deleteDeputyFileName(filepath);
                            item.filePath = sortfiles[i].getAbsolutePath();
                            loadList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not loading succeeded, so the grid is built even for an empty or
                // missing folder.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // clear and addAll keep the same list object that the adapter holds.
                        fileList.clear();
                        fileList.addAll(loadList);
                        setImageUI();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the adapter on the first call, bound to fileList, then reattaches it and refreshes.
     * runOnUiThread runs at once when already on the UI thread and posts otherwise, so both the
     * callbacks and the loader can call this.
     */
    private void setImageUI() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (gridAdapter == null) {
                    gridAdapter = new GridViewAdapter(activity, view, fileList);
                }

                GridView grid = view.findViewById(R.id.grid);
                grid.setAdapter(gridAdapter);

                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes one trailing ".gp3": "memo.gp3" becomes "memo", "memo.mp3" is unchanged, and ".gp3"
     * alone becomes an empty name.
     */
    private String deleteDeputyFileName(String filepath) {
        String ret = filepath;
        String suffix = ".gp3";
        int suffixLen = suffix.length();
        if (filepath.endsWith(suffix)) {
            ret = filepath.substring(0, filepath.length() - suffixLen);
        }
        return ret;
    }
    /**
     * One grid entry: aliasName is the shown name and filePath the absolute path given to the
     * dialog.
     */
    class imageArray {
        String aliasName;
        String filePath;
    }
}
