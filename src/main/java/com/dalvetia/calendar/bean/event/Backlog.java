/*
 * Models a to-do list made of BacklogItem entries. The constructor and setBacklogItems cache a
 * count of completed items and two numbered text summaries, one of all items and one of open items
 * only. Changing an item inside the list does not refresh these caches until the list is set
 * again. toParams sends the items as a JSON array beside the list's own fields, and the Parcel
 * methods copy the cached values as they are.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.bean.request.Parameterization;
import com.dalvetia.calendar.utils.JsonKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backlog extends BaseEvent implements Parameterization {

    public final static String KEY = "backlog";

    private Date createTime;
    private List<BacklogItem> backlogItems;
    /**
     * Cached from computeCompletes; recomputed only when the list is assigned.
     */
    private int completes = 0;
    /**
     * Open items only, numbered by their position in the full list.
     */
    private String brief;
    private String allBrief;

    public Backlog(List<BacklogItem> backlogItems) {
        // A new backlog gets a random UUID id, the current time as createTime, and is marked
        // neither uploaded nor deleted.
        this(UUID.randomUUID().toString(), false, false, new Date(), backlogItems);
    }

    public Backlog(String id, boolean isUpload, boolean isDelete, Date createTime, List<BacklogItem> backlogItems) {
        super(id, isUpload, isDelete);
        this.createTime = createTime;
        this.backlogItems = backlogItems;
        this.completes = computeCompletes();
        joinBrief();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<BacklogItem> getBacklogItems() {
        return backlogItems;
    }

    public void setBacklogItems(List<BacklogItem> backlogItems) {
        this.backlogItems = backlogItems;
        this.completes = computeCompletes();
        joinBrief();
    }

    public int getCompletes() {
        return completes;
    }

    public String getBrief() {
        return brief;
    }

    public String getAllBrief() {
        return allBrief;
    }

    /**
     * A null list counts as zero completed items.
     */
    private int computeCompletes() {
        int completes = 0;
        if (backlogItems != null) {
            for (BacklogItem item : backlogItems) {
                if (item.isComplete())
                    completes++;
            }
        }
        return completes;
    }

    /**
     * Numbers items from 1 by list index and joins them with "; ". For example, items a (done) and
     * b (open) give allBrief "1.a; 2.b" and brief "2.b". A null list leaves both summaries as they
     * were.
     */
    private void joinBrief() {
        if (backlogItems == null)
            return;
        StringBuilder briefSb = new StringBuilder();
        StringBuilder allBriefSb = new StringBuilder();
        for (int i = 0; i < backlogItems.size(); i++) {
            if (!backlogItems.get(i).isComplete()) {
                briefSb.append((i + 1) + "." + backlogItems.get(i).getText() + "; ");
            }
            allBriefSb.append((i + 1) + "." + backlogItems.get(i).getText() + "; ");
        }
        // Drops the trailing "; " left after the last item; an empty builder is left as an empty
        // string.
        if (briefSb.length() > 0)
            briefSb.delete(briefSb.length() - 2, briefSb.length());
        if (allBriefSb.length() > 0)
            allBriefSb.delete(allBriefSb.length() - 2, allBriefSb.length());
        brief = briefSb.toString();
        allBrief = allBriefSb.toString();
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        // createTime is sent as epoch milliseconds, so it must be non-null here.
        params.put("create_time", createTime.getTime() + "");
        params.put("is_delete", isDelete() ? "1" : "0");
        List<Map<String, String>> items = new ArrayList<>();
        for (BacklogItem item : backlogItems) {
            items.add(item.toParams());
        }
        // Each item's own parameter map becomes one element of the JSON array stored under
        // "items".
        params.put("items", JsonKit.collectionToJson(items).toString());
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes -1 for a null createTime, and the Parcel constructor turns -1 back into null.
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeTypedList(this.backlogItems);
        // The cached count and summaries travel as written and are not recomputed on read.
        dest.writeInt(this.completes);
        dest.writeString(this.brief);
        dest.writeString(this.allBrief);
    }

    protected Backlog(Parcel in) {
        super(in);
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.backlogItems = in.createTypedArrayList(BacklogItem.CREATOR);
        this.completes = in.readInt();
        this.brief = in.readString();
        this.allBrief = in.readString();
    }

    public static final Parcelable.Creator<Backlog> CREATOR = new Parcelable.Creator<Backlog>() {
        @Override
        public Backlog createFromParcel(Parcel source) {
            return new Backlog(source);
        }

        @Override
        public Backlog[] newArray(int size) {
            return new Backlog[size];
        }
    };
}
