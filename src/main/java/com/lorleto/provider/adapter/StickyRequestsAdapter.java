/*
 * Groups the service requests from each ScheduleSummary page into titled sections for a
 * sticky-header list, with one section per non-empty category. The categories are acceptance,
 * price approval by customer, rescheduling approval by customer, rescheduling approval by provider
 * and new opportunities. setSchedule merges a page into the sections and then calls reset, which
 * notifies that all sections changed and clears the loading flag. The StickyHeaderAdapter base
 * reads section and item counts and creates header, item and footer holders through the overridden
 * methods. Binding the last item of the last section asks the LoadMoreListener for another page,
 * and clearSections empties everything before a fresh load.
 */
package com.lorleto.provider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.constants.RequestStatuses.ItemState;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.listeners.LoadMoreListener;
import com.lorleto.provider.models.RequestAttribute;
import com.lorleto.provider.models.ScheduleSummary;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.CurrencyFormat;
import com.lorleto.provider.views.sticky_headers.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyRequestsAdapter extends StickyHeaderAdapter {
    private static final String TAG = StickyRequestsAdapter.class.getSimpleName();

    private Context context;
    /**
     * Kept in the order the categories first appeared. When later pages are merged, a section is
     * found by its localized title.
     */
    private List<Section> sections;
    private LayoutInflater inflater;
    private LoadMoreListener loadMoreListener;
    private ItemClickListener<ServiceRequest> itemClickListener;
    /**
     * The latest page passed to setSchedule; rebuildSections reads its category lists and needs it
     * to be non-null.
     */
    private ScheduleSummary schedule;

    /**
     * Set when onLoadMore fires and cleared only by reset, so repeated binds of the final item do
     * not request the same page again.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Delegates to createHeaderViewHolder, which inflates the section header layout.
     */
    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }


    public StickyRequestsAdapter(Context context) {
        this.context = context;
        this.sections = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Order matters: the page is merged before reset notifies the base adapter, so the redraw sees
     * the merged items. Each call appends to the existing sections, so passing the same summary
     * twice lists its requests twice.
     */
    public void setSchedule(ScheduleSummary scheduleSummary){
        schedule = scheduleSummary;
        rebuildSections();
        reset();
    }

    /**
     * Emptying the sections makes the next setSchedule take the first-load path and build sections
     * afresh; reset also clears loading.
     */
    public void clearSections(){
        if(sections != null) {
            sections.clear();
            reset();
        }
    }

    // Creates the sections on first load; later pages are appended to the section with the same title.
    private void rebuildSections(){
        // First page: each non-empty category gets a section in the fixed order below, all with
        // PENDING state. Empty categories get no section.
        if (sections.size() == 0) {
            if (schedule.getAcceptance().size() > 0){
                Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.acceptance));
                section.items.addAll(schedule.getAcceptance());
                sections.add(section);
            }

            if (schedule.getPriceApprovalByCustomer().size() > 0){
                Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.price_approval_by_customer));
                section.items.addAll(schedule.getPriceApprovalByCustomer());
                sections.add(section);
            }

            if (schedule.getReschedulingApprovalByCustomer().size() > 0){
                Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.rescheduling_approval_by_customer));
                section.items.addAll(schedule.getReschedulingApprovalByCustomer());
                sections.add(section);
            }

            if (schedule.getReschedulingApprovalByProvider().size() > 0){
                Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.rescheduling_approval_by_provider));
                section.items.addAll(schedule.getReschedulingApprovalByProvider());
                sections.add(section);
            }

            if (schedule.getNewOpportunities().size() > 0){
                Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.new_opportunity));
                section.items.addAll(schedule.getNewOpportunities());
                sections.add(section);
            }

        } else {
            // Later pages: each non-empty category is matched to an existing section by title,
            // built from the same string resource. A match has the page's requests appended; no
            // match adds a new section at the end. Example: if page one had only acceptance and
            // page two brings acceptance and new opportunities, acceptance grows and new
            // opportunities becomes the second section.
            if (schedule.getAcceptance().size() > 0){
                int index = -1;

                // index stays -1 when no section has this title, which selects the new-section
                // branch below.
                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).getTitle().equals(context.getResources().getString(R.string.acceptance))){
                        index = i;
                        break;
                    }
                }

                if (index == -1){
                    Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.acceptance));
                    section.items.addAll(schedule.getAcceptance());
                    sections.add(section);
                } else {
                    sections.get(index).items.addAll(schedule.getAcceptance());
                }
            }

            // Same find-or-append step for price approval by customer.
            if (schedule.getPriceApprovalByCustomer().size() > 0){
                int index = -1;

                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).getTitle().equals(context.getResources().getString(R.string.price_approval_by_customer))){
                        index = i;
                        break;
                    }
                }

                if (index == -1){
                    Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.price_approval_by_customer));
                    section.items.addAll(schedule.getPriceApprovalByCustomer());
                    sections.add(section);
                } else {
                    sections.get(index).items.addAll(schedule.getPriceApprovalByCustomer());
                }
            }

            // Same find-or-append step for rescheduling approval by customer.
            if (schedule.getReschedulingApprovalByCustomer().size() > 0){

                int index = -1;

                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).getTitle().equals(context.getResources().getString(R.string.rescheduling_approval_by_customer))){
                        index = i;
                        break;
                    }
                }

                if (index == -1){
                    Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.rescheduling_approval_by_customer));
                    section.items.addAll(schedule.getReschedulingApprovalByCustomer());
                    sections.add(section);
                } else {
                    sections.get(index).items.addAll(schedule.getReschedulingApprovalByCustomer());
                }

            }

            // Same find-or-append step for rescheduling approval by provider.
            if (schedule.getReschedulingApprovalByProvider().size() > 0){

                int index = -1;

                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).getTitle().equals(context.getResources().getString(R.string.rescheduling_approval_by_provider))){
                        index = i;
                        break;
                    }
                }

                if (index == -1){
                    Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.rescheduling_approval_by_provider));
                    section.items.addAll(schedule.getReschedulingApprovalByProvider());
                    sections.add(section);
                } else {
                    sections.get(index).items.addAll(schedule.getReschedulingApprovalByProvider());
                }

            }

            // A category that was empty on earlier pages is added after all existing sections,
            // whatever its place in the first-load order.
            if (schedule.getNewOpportunities().size() > 0){
                int index = -1;

                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).getTitle().equals(context.getResources().getString(R.string.new_opportunity))){
                        index = i;
                        break;
                    }
                }

                if (index == -1){
                    Section section = new Section(ItemState.PENDING, context.getResources().getString(R.string.new_opportunity));
                    section.items.addAll(schedule.getNewOpportunities());
                    sections.add(section);
                } else {
                    sections.get(index).items.addAll(schedule.getNewOpportunities());
                }

            }
        }
    }

    public void setItemClickListener(ItemClickListener<ServiceRequest> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCountInSection(int sectionIndex) {
        return sections.get(sectionIndex).items.size();
    }

    @Override
    public boolean isLoadMorePosition(int sectionIndex) {
        // Only the last section is reported as the load-more position, and only while more pages
        // exist.
        return (sectionIndex == (sections.size() - 1)) && hasMore;
    }

    @Override
    public StickyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the request row layout; viewType is not consulted.
        return new StickyRequestsAdapter.ItemViewHolder(inflater.inflate(R.layout.row_my_requests, parent, false));

    }

    public StickyRequestsAdapter.HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return new StickyRequestsAdapter.HeaderViewHolder(inflater.inflate(R.layout.header_section, parent, false));
    }


    @Override
    public StickyFooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Footers inflate the load-more layout, and hasFooter reports a footer for every section.
        return new StickyRequestsAdapter.FooterViewHolder(inflater.inflate(R.layout.row_load_more, parent, false));
    }


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * notifyAllSectionsChanged is the base adapter's refresh. Clearing loading afterwards lets the
     * next bind of the final item request a page.
     */
    public void reset() {
        notifyAllSectionsChanged();
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public void onBindItemViewHolder(StickyItemViewHolder viewholder, int sectionIndex, final int itemIndex, int viewtype) {
        // Paging fires when the final item of the final section is bound. Example: with sections
        // of 3 and 5 requests, binding section 1 item 4 calls onLoadMore once, while section 0
        // item 2 does not.
        if (sectionIndex == (sections.size() -1) && itemIndex >= (sections.get(sectionIndex).getItems().size() - 1) && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }

        final ServiceRequest item = sections.get(sectionIndex).items.get(itemIndex);
        // The cast holds because onCreateItemViewHolder only creates ItemViewHolder instances.
        ItemViewHolder holder = (ItemViewHolder) viewholder;

        holder.titleView.setText(item.getServiceName());
        holder.requestIdView.setText(String.format("# %d", item.getId()));

        StringBuilder attributes = new StringBuilder();

        // Joins attributes one per line as "key - value", or the bare value when the key is null,
        // then passes the text through AppUtils.stripHtml.
        for (RequestAttribute attr : item.getAttributes()) {
            if (attributes.length() > 0){
                attributes.append("\n");
            }
            attributes.append(attr.getKey() != null ? attr.getKey() + " - " : "");
            attributes.append(attr.getValue());
        }
        holder.attributesView.setText(AppUtils.stripHtml(attributes.toString()));

        // Collect-and-return requests show a fixed label instead of the selected time;
        // getRequestType must be non-null for equals.
        if (item.getRequestType().equals("collect_and_return")){
            holder.dateView.setText(context.getResources().getString(R.string.collect_and_return));
        } else {
            holder.dateView.setText(AppUtils.formatTicketDate(item.getSelectedTime()));
        }

        // Free requests (flag 1) show the free label and no payment type. Otherwise the text is
        // the upper-cased currency, a space and the formatted cost, for example "eur" gives "EUR "
        // followed by CurrencyFormat's output, with the payment type label in parentheses.
        if (item.getFreeOfCharge() == 1) {
            holder.amountView.setText(context.getResources().getString(R.string.free_of_charge));
            holder.paymentTypeView.setText("");
        } else {
            String feeText = String.format("%s %s",
                    item.getCurrency().toUpperCase(),
                    CurrencyFormat.format(item.getCost()));

            holder.paymentTypeView.setText("("+item.getPaymentTypeLabel()+")");
            holder.amountView.setText(feeText);
        }

        holder.statusView.setText(item.getStatusLabel());

        holder.ticketsNumberView.setText(String.valueOf(item.getTicketsCount()));
        // The singular label is used only when the count is exactly 1.
        holder.ticketsView.setText(item.getTicketsCount() == 1 ?
                context.getResources().getString(R.string.ticket) :
                context.getResources().getString(R.string.tickets));

        // Free requests and payment type 20 show the amount icon; all other payment types show the
        // credit-card icon.
        if (item.getFreeOfCharge() == 1) {
            holder.amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
        } else if (item.getPaymentType() == 20){
            holder.amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
        } else {
            holder.amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0);
        }

        // The click reports itemIndex captured at bind time. That is the index within its section,
        // not the adapter position, so it restarts at 0 in each section.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemIndex, item);
                }
            }
        });
    }


    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder viewholder, int sectionIndex, int viewType) {
        // The header text is the section's title, the same string used to match sections when
        // pages are merged.
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewholder;
        headerViewHolder.titleView.setText(section.getTitle());
    }

    @Override
    public boolean hasFooter(int sectionIndex) {
        return true;
    }

    /**
     * A titled group of requests. Every section built here gets PENDING status, and items is the
     * list that later pages append to.
     */
    class Section {
        ItemState status;
        String title;
        List<ServiceRequest> items = new ArrayList<>();

        public Section(ItemState status, String title) {
            this.status = status;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public List<ServiceRequest> getItems() {
            return items;
        }
    }

    class FooterViewHolder extends StickyFooterViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the title view that onBindHeaderViewHolder fills with the section title.
     */
    public class HeaderViewHolder extends StickyHeaderViewHolder {
        TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_header_section_title);
        }
    }

    /**
     * Looks up the row's text views once, so onBindItemViewHolder in the outer class can fill them
     * directly on each bind.
     */
    public class ItemViewHolder extends StickyItemViewHolder {
        private TextView titleView;
        private TextView requestIdView;
        private TextView attributesView;
        private TextView statusView;
        private TextView dateView;
        private TextView amountView;
        private TextView paymentTypeView;
        private TextView ticketsNumberView;
        private TextView ticketsView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_service_title);
            requestIdView = itemView.findViewById(R.id.tv_service_request_id);
            attributesView = itemView.findViewById(R.id.tv_attributes);
            statusView = itemView.findViewById(R.id.tv_status);
            dateView = itemView.findViewById(R.id.tv_date_scheduled);
            amountView = itemView.findViewById(R.id.tv_payment_amount);
            ticketsNumberView = itemView.findViewById(R.id.tv_tickets_number);
            ticketsView = itemView.findViewById(R.id.tv_tickets);
            paymentTypeView = itemView.findViewById(R.id.tv_payment_type);
        }
    }
}
