/*
 * Turns each request of the app into a call on the Retrofit OrderApi from ApiClient and passes it
 * to enqueueCall, which checks connectivity and routes the outcome to the caller's ApiCallback. A
 * successful response gives the parsed body to onSuccess. An error response is parsed into an
 * ApiResponse; a 401 in its code or status clears the logged-in flag and opens the launch screen
 * instead of calling back. Transport failures and a missing application context reach onError with
 * code and status -1, and some methods first wrap their arguments in a request object.
 */
package com.lorleto.provider.api;

import android.content.Context;
import android.util.Log;

import com.lorleto.provider.ApplicationContext;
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
import com.lorleto.provider.models.GroupDetail;
import com.lorleto.provider.models.ChatMessage;
import com.lorleto.provider.models.OrderList;
import com.lorleto.provider.models.OrderReply;
import com.lorleto.provider.models.PriceChangeEffect;
import com.lorleto.provider.models.PromoCode;
import com.lorleto.provider.models.ProvidedService;
import com.lorleto.provider.models.ScheduleSummary;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.models.User;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * Calls the API endpoints and delivers the results to {@link ApiCallback}s.
 */
public class ApiRepository {
    public static final String TAG = ApiRepository.class.getSimpleName();
    private static ApiRepository instance;

    public static ApiRepository getInstance() {
        if (instance == null) {
            instance = new ApiRepository();
        }
        return instance;
    }

    /**
     * Each new ApiRepository stores itself as the shared instance, replacing the one getInstance
     * returned before.
     */
    public ApiRepository() {
        instance = this;
    }

    /**
     * A rejected sign-in reaches onError only when the server answers with a non-2xx status other
     * than 401; a 401 goes down the logout path instead.
     */
    public void loginUser(String email, String password, final ApiCallback<User> callback) {
        Call<User> call = ApiClient.getInstance().getApiService()
                .signIn(email, password);
        enqueueCall(call, callback);
    }

    /**
     * Looks an order up by its code string, while getRequestById below takes the numeric id; both
     * yield a ServiceRequest.
     */
    public void searchServiceRequest(String code, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .findOrder(code);
        enqueueCall(call, callback);
    }

    public void getWorkingDays(final ApiCallback<OrderList> callback) {
        Call<OrderList> call = ApiClient.getInstance().getApiService()
                .fetchWorkingDays();
        enqueueCall(call, callback);
    }

    /**
     * The date string is sent as given; its format is not checked here.
     */
    public void getTodaysOrders(String date, final ApiCallback<OrderList> callback) {
        Call<OrderList> call = ApiClient.getInstance().getApiService()
                .fetchTodaysOrders(date);
        enqueueCall(call, callback);
    }

    /**
     * The page number is passed straight through, so the caller decides which page comes next.
     */
    public void getRunningOrders(int page, final ApiCallback<RunningOrdersPage> callback) {
        Call<RunningOrdersPage> call = ApiClient.getInstance().getApiService()
                .fetchRunningOrders(page);
        enqueueCall(call, callback);
    }

    /**
     * Unlike the other paged calls, the unaccepted list comes back as a ScheduleSummary.
     */
    public void getUnacceptedOrders(int page, final ApiCallback<ScheduleSummary> callback) {
        Call<ScheduleSummary> call = ApiClient.getInstance().getApiService()
                .fetchUnacceptedOrders(page);
        enqueueCall(call, callback);
    }

    public void getConfirmedOrders(int page, final ApiCallback<ConfirmedOrdersPage> callback) {
        Call<ConfirmedOrdersPage> call = ApiClient.getInstance().getApiService()
                .fetchConfirmedOrders(page);
        enqueueCall(call, callback);
    }

    public void getNotifications(int page, final ApiCallback<NoticesPage> callback) {
        Call<NoticesPage> call = ApiClient.getInstance().getApiService()
                .fetchNotices(page);
        enqueueCall(call, callback);
    }

    public void getComplaints(int page, final ApiCallback<ComplaintsPage> callback) {
        Call<ComplaintsPage> call = ApiClient.getInstance().getApiService()
                .fetchComplaints(page);
        enqueueCall(call, callback);
    }

    public void getComplaintComments(long complaintId, final ApiCallback<ComplaintDetail> callback) {
        Call<ComplaintDetail> call = ApiClient.getInstance().getApiService()
                .fetchComplaintComments(complaintId);
        enqueueCall(call, callback);
    }

    /**
     * The message goes into a TicketReplyBody, which is put in a ComplaintReplyRequest with the
     * complaint id; the callback receives a list of ChatMessage.
     */
    public void commentOnComplaint(long complaintId, String message, final ApiCallback<List<ChatMessage>> callback) {
        ComplaintReplyRequest request = new ComplaintReplyRequest();
        ComplaintReplyRequest.TicketReplyBody body = new ComplaintReplyRequest.TicketReplyBody();
        body.setBody(message);
        request.setReply(body);
        request.setTicketId(complaintId);
        Call<List<ChatMessage>> call = ApiClient.getInstance().getApiService()
                .commentOnComplaint(request);
        enqueueCall(call, callback);
    }

    public void getRequestById(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .fetchOrder(id);
        enqueueCall(call, callback);
    }

    public void getComments(long id, final ApiCallback<List<OrderReply>> callback) {
        Call<List<OrderReply>> call = ApiClient.getInstance().getApiService()
                .fetchOrderReplies(id);
        enqueueCall(call, callback);
    }

    /**
     * The message goes into a CommentBody, which is put in a ReplyToOrderRequest with the order
     * id; the callback receives a list of OrderReply.
     */
    public void addComment(long id, String message,
                           final ApiCallback<List<OrderReply>> callback) {
        ReplyToOrderRequest request = new ReplyToOrderRequest();
        ReplyToOrderRequest.CommentBody comment = new ReplyToOrderRequest.CommentBody();
        comment.setBody(message);
        request.setRequestId(id);
        request.setComment(comment);
        Call<List<OrderReply>> call = ApiClient.getInstance().getApiService()
                .replyToOrder(request);
        enqueueCall(call, callback);
    }

    /**
     * The version query always sends 11 and "android" as its two arguments.
     */
    public void getAppVersion(final ApiCallback<VersionInfo> callback) {
        Call<VersionInfo> call = ApiClient.getInstance().getApiService()
                .fetchLatestVersion(11, "android");
        enqueueCall(call, callback);
    }

    /**
     * Cancel reasons come from the fetchUpdatedData endpoint.
     */
    public void getCancelReasons(final ApiCallback<CancelReasonsPage> callback) {
        Call<CancelReasonsPage> call = ApiClient.getInstance().getApiService()
                .fetchUpdatedData();
        enqueueCall(call, callback);
    }

    /**
     * Sends false as the second argument, where completeOrder sends true, and adds a category and
     * description in place of generateAwb.
     */
    public void completeOrderWithCategory(long id, int category, String description,
                                          final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .completeOrderWithCategory(id, false, category, description);
        enqueueCall(call, callback);
    }

    public void completeOrder(long id, boolean generateAwb,
                              final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .completeOrder(id, true, generateAwb);
        enqueueCall(call, callback);
    }

    public void confirmOrder(long id, boolean generateAwb, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .confirmOrder(id, generateAwb);
        enqueueCall(call, callback);
    }

    /**
     * Like the other order actions below, the callback receives the ServiceRequest the server
     * returns.
     */
    public void beginOrder(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .beginOrder(id);
        enqueueCall(call, callback);
    }

    /**
     * The serial and comment are sent as given with the order id.
     */
    public void markAssetGathered(long id, String serial, String comment,
                                  final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .markAssetGathered(id, serial, comment);
        enqueueCall(call, callback);
    }

    /**
     * The reason number and comments are sent with the order id, unchecked.
     */
    public void cancelOrder(long id, int reason, String comments,
                            final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .cancelOrder(id, reason, comments);
        enqueueCall(call, callback);
    }

    /**
     * Takes the same generateAwb flag as confirmOrder but calls the reassigned-order endpoint.
     */
    public void confirmReassignedOrder(long id, boolean generateAwb, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .confirmReassignedOrder(id, generateAwb);
        enqueueCall(call, callback);
    }

    public void cancelReassignedOrder(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .cancelReassignedOrder(id);
        enqueueCall(call, callback);
    }

    /**
     * All four values go straight to sendRegistrationId; the callback gets a Boolean.
     */
    public void registerForPush(String token, String platform, int version, String deviceInfo,
                                final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .sendRegistrationId(token, platform, version, deviceInfo);
        Log.i(TAG, "registerForPush: rerrere");
        enqueueCall(call, callback);
    }

    public void getCounters(final ApiCallback<CounterResponse> callback) {
        Call<CounterResponse> call = ApiClient.getInstance().getApiService()
                .fetchOrderCounts();
        enqueueCall(call, callback);
    }

    /**
     * newSchedule is sent as the string given; its format is not checked here.
     */
    public void changeOrderTime(long id, String newSchedule, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .changeOrderTime(id, newSchedule);
        enqueueCall(call, callback);
    }

    /**
     * The change holds the comment, the amount and a type of 10 when isIncrease is true or 20
     * otherwise, and is wrapped with the order id. For example, a decrease of 15.0 sends amount
     * 15.0 with type 20, so the amount itself carries no sign.
     */
    public void changeOrderCost(long id, String comment, double price, boolean isIncrease,
                                final ApiCallback<ServiceRequest> callback) {
        PriceChangeRequest.PriceChange change = new PriceChangeRequest.PriceChange();
        change.setComment(comment);
        change.setAmount(price);

        int type = isIncrease ? 10 : 20;
        change.setType(type);
        PriceChangeRequest request = new PriceChangeRequest();
        request.setId(id);
        request.setPriceChange(change);

        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .changeOrderCost(request);
        enqueueCall(call, callback);
    }

    /**
     * An ordinary call; this method does not clear the logged-in flag itself.
     */
    public void logout(final ApiCallback<Integer> callback) {
        Call<Integer> call = ApiClient.getInstance().getApiService().signOut();
        enqueueCall(call, callback);
    }

    /**
     * The email goes into a PasswordResetForm inside a ResetPasswordRequest.
     */
    public void resetPassword(String email, final ApiCallback<Boolean> callback) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        ResetPasswordRequest.PasswordResetForm form = new ResetPasswordRequest.PasswordResetForm();
        form.setEmail(email);
        request.setForm(form);
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .resetPassword(request);
        enqueueCall(call, callback);
    }

    public void getAverageRating(final ApiCallback<AverageRating> callback) {
        Call<AverageRating> call = ApiClient.getInstance().getApiService()
                .fetchAverageRating();
        enqueueCall(call, callback);
    }

    public void getProvidedServices(final ApiCallback<List<ProvidedService>> callback) {
        Call<List<ProvidedService>> call = ApiClient.getInstance().getApiService()
                .fetchServices();
        enqueueCall(call, callback);
    }

    public void getPromoCode(String code, final ApiCallback<PromoCode> callback) {
        Call<PromoCode> call = ApiClient.getInstance().getApiService()
                .fetchPromoCode(code);
        enqueueCall(call, callback);
    }

    public void getGroupAccounts(final ApiCallback<GroupDetail> callback) {
        Call<GroupDetail> call = ApiClient.getInstance().getApiService()
                .fetchGroupDetail();
        enqueueCall(call, callback);
    }

    /**
     * Signs in as another group member by id and, like loginUser, yields a User.
     */
    public void switchAccount(long id, final ApiCallback<User> callback) {
        Call<User> call = ApiClient.getInstance().getApiService()
                .loginGroupMember(id);
        enqueueCall(call, callback);
    }

    /**
     * Takes no id, while the two methods below are scoped to one service request.
     */
    public void getEmployees(final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchEmployees();
        enqueueCall(call, callback);
    }

    public void getWorkingEmployees(long serviceRequestId, final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchWorkingEmployees(serviceRequestId);
        enqueueCall(call, callback);
    }

    public void getStandbyEmployees(long serviceRequestId, final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchStandbyEmployees(serviceRequestId);
        enqueueCall(call, callback);
    }

    /**
     * The id array goes as-is into a PersonnelAssignment with the service request id; an empty
     * array is sent unchanged.
     */
    public void assignEmployees(long serviceRequestId, String[] employeeIds, final ApiCallback<EmployeesPage> callback) {
        AssignEmployeesRequest request = new AssignEmployeesRequest();

        AssignEmployeesRequest.PersonnelAssignment assignment = new AssignEmployeesRequest.PersonnelAssignment();
        assignment.setServiceRequestId(serviceRequestId);
        assignment.setTeamMembers(employeeIds);
        request.setPersonnel(assignment);

        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .assignEmployees(request);
        enqueueCall(call, callback);
    }

    /**
     * The price goes as a string here, not as a double as in changeOrderCost.
     */
    public void getPriceChangeEffect(long id, String price, final ApiCallback<PriceChangeEffect> callback) {
        Call<PriceChangeEffect> call = ApiClient.getInstance().getApiService()
                .fetchPriceChangeEffect(id, price);
        enqueueCall(call, callback);
    }

    public void getAgent(final ApiCallback<Agent> callback) {
        Call<Agent> call = ApiClient.getInstance().getApiService()
                .fetchAgent();
        enqueueCall(call, callback);
    }

    /**
     * Raw Call and ApiCallback types let one helper serve every endpoint; the body is passed to
     * onSuccess unchecked, hence the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    private void enqueueCall(Call call, final ApiCallback callback) {
        // The application context is needed both for the connectivity check and for starting the
        // launch activity on a 401; without it the call is never sent.
        final Context context = ApplicationContext.getContext();

        if (context != null) {
            NetworkChecker networkChecker = new NetworkChecker(context);
            // Offline with a callback, only onFinish is called and the request is not sent; no
            // other path calls onFinish. With a null callback the offline result is ignored and
            // the call is enqueued.
            if (!networkChecker.isOnline() && callback != null) {
                callback.onFinish();
            } else {
                // Retrofit runs the request on a background thread and on Android delivers
                // onResponse and onFailure on the main thread, so callbacks may update views.
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // isSuccessful means an HTTP status from 200 to 299; a null body is still
                        // passed to onSuccess.
                        if (response.isSuccessful()) {
                            if (callback != null) {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            ApiResponse apiResponse = ApiClient.getInstance().parseError(response.errorBody());
                            // An unauthorized response logs the user out
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getStatus() == 401) {
                                // The flag is written before the launch activity starts, and the
                                // caller's callback is not invoked on this path.
                                Prefs.saveBoolean("is_user_logged_in", false);
                                AppUtils.startLaunchActivity(context);
                            } else {
                                if (callback != null) {
                                    callback.onError(apiResponse);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (callback != null) {
                            Logger.error(TAG, t.getMessage());
                            ApiResponse apiResponse = new ApiResponse();
                            apiResponse.setCode(-1);
                            apiResponse.setName("Api Error");
                            apiResponse.setMessage(t.getMessage());
                            apiResponse.setStatus(-1);
                            callback.onError(apiResponse);
                        }
                    }
                });
            }
        } else {
            // Without an application context the caller gets the same -1 error shape, with "No
            // Connection" as the message.
            if (callback != null) {
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.setCode(-1);
                apiResponse.setName("Api Error");
                apiResponse.setMessage("No Connection");
                apiResponse.setStatus(-1);
                callback.onError(apiResponse);
            }
        }
    }
}
