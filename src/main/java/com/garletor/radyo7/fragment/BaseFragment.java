package com.garletor.radyo7.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garletor.radyo7.task.TaskRunner;

/**
 * Base fragment: the subclass sets layoutId, and ButterKnife binds views from it before viewRef
 * and then handler run.
 */
public abstract class BaseFragment extends Fragment {
    protected int layoutId;
    private Unbinder unbinder;
    private TaskRunner taskRunner;

    protected abstract void viewRef(View view);

    protected abstract void handler();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        viewRef(view);
        handler();
        return view;
    }

    /**
     * Created lazily on first use, one runner per fragment instance.
     */
    public TaskRunner getRunner() {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        return taskRunner;
    }

    /**
     * The activity this fragment is attached to, or null when it is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView.
        unbinder.unbind();
        unbinder = null;
    }
}
