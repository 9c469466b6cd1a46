package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 过滤器控件
 */
public class FilterNode {

	int index = 0;
	public String name;
	public String filter = null; //过滤条件， 
	public ArrayList<ErrorStatistics> errors = null;
	public ArrayList<TaskStatistics> items = null;
    TestController parent = null;
    ReportWriter owner = null;
    int sortKey = 0;
    int count = 0;

	public FilterNode(ReportWriter o, String n, int index, TestController parent) {
		owner = o;
		name = n;
		this.index = index;
		this.parent = parent;
	}

    /**
     * 设置过滤条件并重新过滤子节点和数据条目
     */
    public void setFilter(String f) {
        // A null filter means no filtering. Both lists are rebuilt as new lists on every call.
        filter = f;
        filterErrors();
        filterItems();
    }


    /**
     * Without a filter, this copies parent.runState.errorList in order. Otherwise it keeps only
     * nodes whose taskDes starts with the filter.
     */
    public void filterErrors() {
		if (filter == null) {
			errors = new ArrayList<ErrorStatistics>(parent.runState.errorList.size());

            int xx = parent.runState.errorList.size();
            for (int i = 0; i < xx; i++) {
                ErrorStatistics nn = parent.runState.errorList.get(i);
				errors.add(nn);
			}
		} else {
			errors = new ArrayList<ErrorStatistics>();

			int xx = parent.runState.errorList.size();

			for (int i = 0; i < xx; i++) {
				ErrorStatistics nn = parent.runState.errorList.get(i);
				if (nn.taskDes.startsWith(filter)) {
					errors.add(nn);
				}
			}

			// When the filter is listed in parent.runState.mergedKeys, the matches are reordered by
			// ascending failedType.
			if (filter != null && parent.runState.mergedKeys.contains(filter)) {
				Collections.sort(errors, new Comparator<ErrorStatistics>() {
					@Override
					public int compare(ErrorStatistics node1, ErrorStatistics node2) {
						if (node1.failedType == node2.failedType)
							return 0;
						return node1.failedType > node2.failedType ? 1 : -1;
					}
				});
			}
		}
    }

    /**
     * 过滤节点下的数据条目
     */
    public void filterItems() {
		if (filter == null) {
			items = new ArrayList<TaskStatistics>(parent.runState.overTimeList.size());

            int xx = parent.runState.overTimeList.size();
            for (int i = 0; i < xx; i++) {
                TaskStatistics nn = parent.runState.overTimeList.get(i);
				items.add(nn);
			}
		} else {
			items = new ArrayList<TaskStatistics>();
			int insertAt = 0;
            int xx = parent.runState.overTimeList.size();

            for (int i = 0; i < xx; i++) {
				TaskStatistics nn = parent.runState.overTimeList.get(i);
				if (nn.taskDes.startsWith(filter)) {
					// For filters listed in mergedKeys, items whose displayName has no "@" stay in
					// their original order at the front. For example, matches A@, B, C@, D become
					// B, D, A@, C@.
					if (filter != null && parent.runState.mergedKeys.contains(filter)) {
						//不含@的条目按原顺序排在前面
						if (nn.displayName.indexOf("@") < 0) {
							items.add(insertAt, nn);
							++insertAt;
						} else {
							items.add(nn);
						}
					} else {
						items.add(nn);
					}
				}
			}
		}
    }
}
