/*
 * Request body that Gson serializes as an "AssignPersonnel" object holding a service request id
 * and an array of team member strings; the caller fills a PersonnelAssignment and attaches it with
 * setPersonnel.
 */
package com.lorleto.provider.request;

import com.google.gson.annotations.SerializedName;

public class AssignEmployeesRequest {

    @SerializedName("AssignPersonnel")
    private PersonnelAssignment personnel;

    public void setPersonnel(PersonnelAssignment personnel) {
        this.personnel = personnel;
    }

    /**
     * If never set, serviceRequestId is sent as 0.
     */
    public static class PersonnelAssignment {

        @SerializedName("service_request_id")
        private long serviceRequestId;

        @SerializedName("team_members")
        private String[] teamMembers;

        public void setServiceRequestId(long serviceRequestId) {
            this.serviceRequestId = serviceRequestId;
        }

        public void setTeamMembers(String[] teamMembers) {
            this.teamMembers = teamMembers;
        }
    }
}
