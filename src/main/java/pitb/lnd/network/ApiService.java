/*
 * Declares two multipart POST calls. Each takes request headers and a full URL from the caller
 * through @Url, and sends one object, converted by Gson, as a named part: "app_details" for sync
 * and "data" for a submission.
 */
package pitb.lnd.network;

import java.util.Map;

import pitb.lnd.dto.request.AppDetail;
import pitb.lnd.dto.request.SubmissionPayload;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.dto.response.SyncResponse;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiService {
    @Multipart
    @POST()
    Call<SyncResponse> sync(
            @HeaderMap Map<String, String> headers,
            @Url String url,
            @Part("app_details") AppDetail appDetail
    );

    @Multipart
    @POST()
    Call<BaseResponse> postConductedTest(
            @HeaderMap Map<String, String> headers,
            @Url String url,
            @Part("data") SubmissionPayload payload
    );
}
