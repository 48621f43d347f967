package com.belvarel.xnote.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and its TabSpec stand in fakes for the tabs,
 * which start no activity. The first three shadows here implement nothing, so the real classes run;
 * the fourth starts each tab's activity through Robolectric (its host's way of starting an
 * activity) where a device's LocalActivityManager would, hands its window to the TabHost and moves
 * the tab activities through the tab activity's resume, pause, stop and destroy. So
 * MainTabActivity hosts its four tab activities as on a device. Named in robolectric.properties.
 */
public final class TabHostShadows {
	private TabHostShadows() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private Activity current;
		private boolean resumed, stopped;

		/** Creates the tab's activity the first time, resumed when the tab activity is; returns its window. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				if (resumed) {
					controller.resume();
				}
				activities.put(id, controller);
			}
			current = controller.get();
			return current.getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				if (stopped) {
					controller.restart();
				}
				controller.resume();
			}
			resumed = true;
			stopped = false;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.stop();
			}
			stopped = true;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.destroy();
			}
			activities.clear();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.containsKey(id) ? activities.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
