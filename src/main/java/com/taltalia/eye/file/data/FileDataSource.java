/*
 * Builds the gallery's file list off the main thread. It scans the app's picture and video
 * folders, sorts the results with TimeDescComparator and gives each item a section number shared
 * by all items with the same time string. The list is emitted once and the stream completes. An
 * exception thrown during the scan reaches the subscriber through onError.
 */
package com.taltalia.eye.file.data;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.App;
import com.taltalia.eye.file.contract.FileContract;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.publico.model.TimeDescComparator;
import com.taltalia.eye.publico.util.FileHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDataSource extends BaseModel implements FileContract.FileModel{

    @Override
    public Observable<List<FileItem>> loadFiles() {
        return Observable.create(new ObservableOnSubscribe<List<FileItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileItem>> e) throws Exception {
                List<FileItem> files = new ArrayList<>();
                String pictureDir = PlayerUtils.getImagePath(App.getInstance());
                String videoDir = PlayerUtils.getVideoPath(App.getInstance());
                File pictureFile = new File(pictureDir);
                File videoFile = new File(videoDir);

                // When neither folder exists an empty list is emitted. If just one of them exists,
                // both paths are still passed to the search.
                if (pictureFile.exists() || videoFile.exists()) {
                    FileHelper.searchImageAndVideo(pictureDir, files);
                    FileHelper.searchImageAndVideo(videoDir, files);
                    Collections.sort(files, new TimeDescComparator());

                    // Section ids start at 1 and grow in order of first appearance after sorting.
                    // Example: times T1,T1,T2,T1 give sections 1,1,2,1.
                    int headerId = 1;
                    Map<String, Integer> headerKeys = new HashMap<>();
                    for (FileItem file : files) {
                        String headerKey = file.getTime();
                        if (!headerKeys.containsKey(headerKey)) {
                            file.setSection(headerId);
                            headerKeys.put(headerKey, headerId);
                            headerId++;
                        } else {
                            file.setSection(headerKeys.get(headerKey));
                        }
                    }
                }
                e.onNext(files);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

}
