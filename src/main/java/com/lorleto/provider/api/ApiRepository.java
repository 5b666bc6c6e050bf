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

    public ApiRepository() {
        instance = this;
    }

    public void loginUser(String email, String password, final ApiCallback<User> callback) {
        Call<User> call = ApiClient.getInstance().getApiService()
                .signIn(email, password);
        enqueueCall(call, callback);
    }

    public void getRequest(String code, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .findOrder(code);
        enqueueCall(call, callback);
    }

    public void getProfiles(final ApiCallback<OrderList> callback) {
        Call<OrderList> call = ApiClient.getInstance().getApiService()
                .fetchWorkingDays();
        enqueueCall(call, callback);
    }

    public void getProfilesByQuery(String query, final ApiCallback<OrderList> callback) {
        Call<OrderList> call = ApiClient.getInstance().getApiService()
                .fetchTodaysOrders(query);
        enqueueCall(call, callback);
    }

    public void getServiceById(int id, final ApiCallback<RunningOrdersPage> callback) {
        Call<RunningOrdersPage> call = ApiClient.getInstance().getApiService()
                .fetchRunningOrders(id);
        enqueueCall(call, callback);
    }

    public void getPersonnel(int id, final ApiCallback<ScheduleSummary> callback) {
        Call<ScheduleSummary> call = ApiClient.getInstance().getApiService()
                .fetchUnacceptedOrders(id);
        enqueueCall(call, callback);
    }

    public void removeItem(int id, final ApiCallback<ConfirmedOrdersPage> callback) {
        Call<ConfirmedOrdersPage> call = ApiClient.getInstance().getApiService()
                .fetchConfirmedOrders(id);
        enqueueCall(call, callback);
    }

    public void getLocation(int id, final ApiCallback<NoticesPage> callback) {
        Call<NoticesPage> call = ApiClient.getInstance().getApiService()
                .fetchNotices(id);
        enqueueCall(call, callback);
    }

    public void getOrderStatus(int id, final ApiCallback<ComplaintsPage> callback) {
        Call<ComplaintsPage> call = ApiClient.getInstance().getApiService()
                .fetchComplaints(id);
        enqueueCall(call, callback);
    }

    public void getRequestDetail(long id, final ApiCallback<ComplaintDetail> callback) {
        Call<ComplaintDetail> call = ApiClient.getInstance().getApiService()
                .fetchComplaintComments(id);
        enqueueCall(call, callback);
    }

    public void searchRequests(long id, String message, final ApiCallback<List<ChatMessage>> callback) {
        ComplaintReplyRequest request = new ComplaintReplyRequest();
        ComplaintReplyRequest.TicketReplyBody body = new ComplaintReplyRequest.TicketReplyBody();
        body.setBody(message);
        request.setReply(body);
        request.setTicketId(id);
        Call<List<ChatMessage>> call = ApiClient.getInstance().getApiService()
                .commentOnComplaint(request);
        enqueueCall(call, callback);
    }

    public void getRequestById(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .fetchOrder(id);
        enqueueCall(call, callback);
    }

    public void getOffers(long id, final ApiCallback<List<OrderReply>> callback) {
        Call<List<OrderReply>> call = ApiClient.getInstance().getApiService()
                .fetchOrderReplies(id);
        enqueueCall(call, callback);
    }

    public void getOffersForRequest(long id, String message,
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

    public void getAppVersion(final ApiCallback<VersionInfo> callback) {
        Call<VersionInfo> call = ApiClient.getInstance().getApiService()
                .fetchLatestVersion(11, "android");
        enqueueCall(call, callback);
    }

    public void getDashboard(final ApiCallback<CancelReasonsPage> callback) {
        Call<CancelReasonsPage> call = ApiClient.getInstance().getApiService()
                .fetchUpdatedData();
        enqueueCall(call, callback);
    }

    public void updateStatus(long id, int status, String message,
                             final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .completeOrderWithCategory(id, false, status, message);
        enqueueCall(call, callback);
    }

    public void setAvailability(long id, boolean isAvailable,
                                final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .completeOrder(id, true, isAvailable);
        enqueueCall(call, callback);
    }

    public void setFlag(long id, boolean status, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .confirmOrder(id, status);
        enqueueCall(call, callback);
    }

    public void acceptRequest(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .beginOrder(id);
        enqueueCall(call, callback);
    }

    public void updateRequest(long id, String message, String email,
                              final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .markAssetGathered(id, message, email);
        enqueueCall(call, callback);
    }

    public void submitOffer(long id, int reason, String comments,
                            final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .cancelOrder(id, reason, comments);
        enqueueCall(call, callback);
    }

    public void setActive(long id, boolean isActive, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .confirmReassignedOrder(id, isActive);
        enqueueCall(call, callback);
    }

    public void completeRequest(long id, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .cancelReassignedOrder(id);
        enqueueCall(call, callback);
    }

    public void registerForPush(String token, String uuid, int appId, String notificationType,
                                final ApiCallback<Boolean> callback) {
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .sendRegistrationId(token, uuid, appId, notificationType);
        Log.i(TAG, "registerForPush: rerrere");
        enqueueCall(call, callback);
    }

    public void getProfile(final ApiCallback<CounterResponse> callback) {
        Call<CounterResponse> call = ApiClient.getInstance().getApiService()
                .fetchOrderCounts();
        enqueueCall(call, callback);
    }

    public void updateNote(long id, String comment, final ApiCallback<ServiceRequest> callback) {
        Call<ServiceRequest> call = ApiClient.getInstance().getApiService()
                .changeOrderTime(id, comment);
        enqueueCall(call, callback);
    }

    public void createRequest(long id, String comment, double price, boolean isIncrease,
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

    public void getCount(final ApiCallback<Integer> callback) {
        Call<Integer> call = ApiClient.getInstance().getApiService().signOut();
        enqueueCall(call, callback);
    }

    public void checkAvailability(String email, final ApiCallback<Boolean> callback) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        ResetPasswordRequest.PasswordResetForm form = new ResetPasswordRequest.PasswordResetForm();
        form.setEmail(email);
        request.setForm(form);
        Call<Boolean> call = ApiClient.getInstance().getApiService()
                .resetPassword(request);
        enqueueCall(call, callback);
    }

    public void getSettings(final ApiCallback<AverageRating> callback) {
        Call<AverageRating> call = ApiClient.getInstance().getApiService()
                .fetchAverageRating();
        enqueueCall(call, callback);
    }

    public void getServices(final ApiCallback<List<ProvidedService>> callback) {
        Call<List<ProvidedService>> call = ApiClient.getInstance().getApiService()
                .fetchServices();
        enqueueCall(call, callback);
    }

    public void getServiceProvider(String code, final ApiCallback<PromoCode> callback) {
        Call<PromoCode> call = ApiClient.getInstance().getApiService()
                .fetchPromoCode(code);
        enqueueCall(call, callback);
    }

    public void getCategories(final ApiCallback<GroupDetail> callback) {
        Call<GroupDetail> call = ApiClient.getInstance().getApiService()
                .fetchGroupDetail();
        enqueueCall(call, callback);
    }

    public void getOffer(long id, final ApiCallback<User> callback) {
        Call<User> call = ApiClient.getInstance().getApiService()
                .loginGroupMember(id);
        enqueueCall(call, callback);
    }

    public void getNotifications(final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchEmployees();
        enqueueCall(call, callback);
    }

    public void getNotificationsFor(long id, final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchWorkingEmployees(id);
        enqueueCall(call, callback);
    }

    public void markRead(long id, final ApiCallback<EmployeesPage> callback) {
        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .fetchStandbyEmployees(id);
        enqueueCall(call, callback);
    }

    public void uploadImages(long id, String[] ids, final ApiCallback<EmployeesPage> callback) {
        AssignEmployeesRequest request = new AssignEmployeesRequest();

        AssignEmployeesRequest.PersonnelAssignment assignment = new AssignEmployeesRequest.PersonnelAssignment();
        assignment.setServiceRequestId(id);
        assignment.setTeamMembers(ids);
        request.setPersonnel(assignment);

        Call<EmployeesPage> call = ApiClient.getInstance().getApiService()
                .assignEmployees(request);
        enqueueCall(call, callback);
    }

    public void getReviews(long id, String fields, final ApiCallback<PriceChangeEffect> callback) {
        Call<PriceChangeEffect> call = ApiClient.getInstance().getApiService()
                .fetchPriceChangeEffect(id, fields);
        enqueueCall(call, callback);
    }

    public void getTerms(final ApiCallback<Agent> callback) {
        Call<Agent> call = ApiClient.getInstance().getApiService()
                .fetchAgent();
        enqueueCall(call, callback);
    }

    @SuppressWarnings("unchecked")
    private void enqueueCall(Call call, final ApiCallback callback) {
        final Context context = ApplicationContext.getContext();

        if (context != null) {
            NetworkChecker networkChecker = new NetworkChecker(context);
            if (!networkChecker.isOnline() && callback != null) {
                callback.onFinish();
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            if (callback != null) {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            ApiResponse apiResponse = ApiClient.getInstance().sendRequest(response.errorBody());
                            // An unauthorized response logs the user out
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getStatus() == 401) {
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
