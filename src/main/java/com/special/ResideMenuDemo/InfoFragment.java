/*
 * Shows a scrollable list of news items fetched from the server and opens a detail screen when one
 * is tapped. onCreateView applies the locale, inflates the layout, wires the RecyclerView to an
 * inner adapter and only then starts the request. The response callback replaces mNoticelist and
 * tells the adapter to redraw. The adapter and view holder read that shared list directly, and
 * each row tap is passed back to the fragment through the onItemClickListener interface.
 */
package com.special.ResideMenuDemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;

import java.util.ArrayList;

import object.NewsObject;
import object.NewsResponseModel;

public class InfoFragment extends Fragment {

    private RecyclerView mRecyclerV;
    /**
     * Raw list that the adapter indexes directly; it must hold only NewsObject items because
     * onBindViewHolder casts each entry. It starts empty, so no rows show until the request
     * answers.
     */
    private ArrayList mNoticelist = new ArrayList();
    /**
     * Single row kind; its ordinal is the view type the adapter reports and then checks when
     * creating holders.
     */
    public enum ITEM_TYPE {
        CELL_TYPE_NOTICE
    }
    public interface onItemClickListener{
        public void OnItemClick(NewsObject notice);
    }
    private CustomRecyclerViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout's strings resolve in the chosen
        // language.
        UtiltiesManager.updateLanguageLocale(getActivity());
        View view = inflater.inflate(R.layout.activity_news_layout, container, false);
        setupView(view);
        // Started after setupView because the response callback calls mAdapter, which must already
        // exist by then.
        getNewsAPI();
        return view;
    }

    private void setupView(View view) {
        mAdapter = new CustomRecyclerViewAdapter();
        mRecyclerV = (RecyclerView)view.findViewById(R.id.rv_main);
        mRecyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new onItemClickListener() {
            @Override
            public void OnItemClick(NewsObject notice) {
                getNewsDetail(notice);
            }
        });
    }

    /**
     * Passes the tapped item as a Serializable extra under the key newsObject and starts
     * InfoDetailFragment through an explicit intent.
     */
    private void getNewsDetail(NewsObject object){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsObject",object);
        intent.putExtras(bundle);
        intent.setClass(getActivity(),InfoDetailFragment.class);
        getActivity().startActivity(intent);
    }

    private void getNewsAPI() {
        RequestAPIManager.getInstance(getContext()).getNewsAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                NewsResponseModel rt = new Gson().fromJson(response, NewsResponseModel.class);
                // Copies the parsed data into a new list and swaps the reference, so the adapter
                // sees the new rows from its next bind; the error callback leaves the old list in
                // place.
                mNoticelist = new ArrayList(rt.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(String message, String code) {

            }
        });
    }

    private class CustomRecyclerViewAdapter extends RecyclerView.Adapter {
        private onItemClickListener mListener;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the notice type is inflated; getItemViewType never reports another type, so the
            // null return is not reached.
            if (viewType == ITEM_TYPE.CELL_TYPE_NOTICE.ordinal()) {
                return new NoticeViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_news_layout, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final NewsObject tempObject = (NewsObject) mNoticelist.get(position);
            if (holder instanceof NoticeViewHolder) {
                NoticeViewHolder noticeHolder = (NoticeViewHolder)holder;
                noticeHolder.tvTilte.setText(tempObject.getTitle());
                noticeHolder.tvStartDate.setText(tempObject.getStartdate());
            }
            // The click handler is set on every bind because row views are recycled; it captures
            // this position's item and does nothing while no listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.OnItemClick(tempObject);
                }
            });

        }

        public void setOnItemClickListener(onItemClickListener l) {
            this.mListener = l;
        }

        @Override
        public int getItemCount() {
            return mNoticelist.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_TYPE.CELL_TYPE_NOTICE.ordinal();
        }

    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTilte;
        public TextView tvStartDate;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            tvTilte = (TextView)itemView.findViewById(R.id.tv_title);
            tvStartDate = (TextView)itemView.findViewById(R.id.tv_startdate);
        }

    }

}
