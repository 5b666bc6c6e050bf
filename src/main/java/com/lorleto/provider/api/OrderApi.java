package com.lorleto.provider.api;

import com.lorleto.provider.request.AssignEmployeesRequest;
import com.lorleto.provider.request.ComplaintReplyRequest;
import com.lorleto.provider.request.PriceChangeRequest;
import com.lorleto.provider.request.ReplyToOrderRequest;
import com.lorleto.provider.request.ResetPasswordRequest;
import com.lorleto.provider.response.AverageRating;
import com.lorleto.provider.response.CancelReasonsPage;
import com.lorleto.provider.response.ComplaintDetail;
import com.lorleto.provider.response.ComplaintsPage;
import com.lorleto.provider.response.ConfirmedOrdersPage;
import com.lorleto.provider.response.CounterResponse;
import com.lorleto.provider.response.EmployeesPage;
import com.lorleto.provider.response.NoticesPage;
import com.lorleto.provider.response.RunningOrdersPage;
import com.lorleto.provider.response.VersionInfo;
import com.lorleto.provider.models.Agent;
import com.lorleto.provider.models.ChatMessage;
import com.lorleto.provider.models.GroupDetail;
import com.lorleto.provider.models.OrderList;
import com.lorleto.provider.models.OrderReply;
import com.lorleto.provider.models.PriceChangeEffect;
import com.lorleto.provider.models.ProvidedService;
import com.lorleto.provider.models.PromoCode;
import com.lorleto.provider.models.ScheduleSummary;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderApi {

    //List today's Orders
    @GET("todays-orders")
    Call<OrderList> fetchTodaysOrders(@Query("date") String date);

    //login
    @FormUrlEncoded
    @POST("signin")
    Call<User> signIn(@Field("username") String username, @Field("password") String password);

    //Register device registration id
    @FormUrlEncoded
    @POST("send-regid")
    Call<Boolean> sendRegistrationId(@Field("regid") String regid, @Field("platform") String platform, @Field("version") int version, @Field("device_info") String deviceInfo);

    //Get Updated data
    @GET("get-updated-data")
    Call<CancelReasonsPage> fetchUpdatedData();

    //Return paginated unaccepted orders
    @GET("unaccepted-orders-p")
    Call<ScheduleSummary> fetchUnacceptedOrders(@Query("page") int page);

    //Return a request details
    @GET("order-data")
    Call<ServiceRequest> fetchOrder(@Query("id") long id);

    //Return orders count
    @GET("orders-c")
    Call<CounterResponse> fetchOrderCounts();

    //Working Days
    @GET("my-working-days")
    Call<OrderList> fetchWorkingDays();

    //Confirm an order
    @FormUrlEncoded
    @POST("confirm-order")
    Call<ServiceRequest> confirmOrder(@Field("id") long id, @Field("generate_awb") boolean generateAwb);

    //Confirm Reassigned order
    @FormUrlEncoded
    @POST("confirm-reassigned-order")
    Call<ServiceRequest> confirmReassignedOrder(@Field("id") long id, @Field("generate_awb") boolean generateAwb);

    //Begin an order
    @FormUrlEncoded
    @POST("begin-order")
    Call<ServiceRequest> beginOrder(@Field("id") long id);

    //Cancel Reassigned order
    @FormUrlEncoded
    @POST("cancel-reassigned-order")
    Call<ServiceRequest> cancelReassignedOrder(@Field("id") long id);

    //Mark Asset as Gathered
    @FormUrlEncoded
    @POST("order-asset-gathered")
    Call<ServiceRequest> markAssetGathered(@Field("id") long id, @Field("extra_serialnumber") String serial, @Field("extra_comment") String comment);

    //Complete an Order with category
    @FormUrlEncoded
    @POST("complete-order")
    Call<Boolean> completeOrderWithCategory(@Field("id") long id, @Field("completed") boolean completed, @Field("category") int category, @Field("description") String description);

    //Complete an Order
    @FormUrlEncoded
    @POST("complete-order")
    Call<Boolean> completeOrder(@Field("id") long id, @Field("completed") boolean completed, @Field("generate_awb") boolean generateAwb);

    //Cancel an Order
    @FormUrlEncoded
    @POST("cancel-order")
    Call<ServiceRequest> cancelOrder(@Field("id") long id, @Field("category") int category, @Field("description") String description);

    //Change an Order's time
    @FormUrlEncoded
    @POST("change-order-time")
    Call<ServiceRequest> changeOrderTime(@Field("id") long id, @Field("new_schedule") String newSchedule);

    //Get latest paginated notices
    @GET("get-latest-notices")
    Call<NoticesPage> fetchNotices(@Query("page") int page);

    //List of Running Orders
    @GET("running-orders-p")
    Call<RunningOrdersPage> fetchRunningOrders(@Query("page") int page);

    //List of Confirmed Orders
    @GET("confirmed-orders-p")
    Call<ConfirmedOrdersPage> fetchConfirmedOrders(@Query("page") int page);

    //Find order
    @GET("find-order")
    Call<ServiceRequest> findOrder(@Query("id") String id);

    //assign employees
    @POST("give-job-employee")
    Call<EmployeesPage> assignEmployees(@Body AssignEmployeesRequest request);

    //fetch services
    @GET("provided-services")
    Call<List<ProvidedService>> fetchServices();

    //Fetch Updated Average Rating
    @GET("total-average-rating")
    Call<AverageRating> fetchAverageRating();

    //Sign Out
    @POST("signout")
    Call<Integer> signOut();

    //List of complaints
    @GET("complaints")
    Call<ComplaintsPage> fetchComplaints(@Query("page") int page);

    //Comment on complaint
    @POST("comment-on-complaint")
    Call<List<ChatMessage>> commentOnComplaint(@Body ComplaintReplyRequest request);

    //Get order replies
    @GET("order-replies")
    Call<List<OrderReply>> fetchOrderReplies(@Query("id") long id);

    //Reply to order comment
    @POST("reply-to-order")
    Call<List<OrderReply>> replyToOrder(@Body ReplyToOrderRequest request);

    //Get Complaint comments
    @GET("complaint-comments")
    Call<ComplaintDetail> fetchComplaintComments(@Query("id") long complaintId);

    //Get Latest Version info
    @GET("latest-version")
    Call<VersionInfo> fetchLatestVersion(@Query("version") int build, @Query("platform") String platform);

    //Get Promocode details by its promotion id
    @GET("get-promo-code")
    Call<PromoCode> fetchPromoCode(@Query("promotion_id") String promotionId);

    //Get price change effect
    @GET("price-change-effect")
    Call<PriceChangeEffect> fetchPriceChangeEffect(@Query("id") long id, @Query("price") String price);

    //Change order cost
    @POST("change-current-order-cost")
    Call<ServiceRequest> changeOrderCost(@Body PriceChangeRequest request);

    //Reset password
    @POST("reset-password")
    Call<Boolean> resetPassword(@Body ResetPasswordRequest request);

    //list of employees
    @GET("employees")
    Call<EmployeesPage> fetchEmployees();

    //list of employees engaged in an order
    @GET("employees-working")
    Call<EmployeesPage> fetchWorkingEmployees(@Query("service_request_id") long serviceRequestId);

    //list of employees not working in an order
    @GET("employees-standby")
    Call<EmployeesPage> fetchStandbyEmployees(@Query("service_request_id") long serviceRequestId);

    //get group details
    @GET("group-detail")
    Call<GroupDetail> fetchGroupDetail();

    //Group member login
    @GET("group-member-login")
    Call<User> loginGroupMember(@Query("id") long id);

    //get agent details
    @GET("our-agent")
    Call<Agent> fetchAgent();
}
