/*
 * Response holding an error code, a token status and a list of Rule entries, each naming a task,
 * its ID, the points it earns and a completion count.
 */
package com.quarinor.zlapp.models.scores;

import java.util.ArrayList;
import java.util.List;

/**
 * *************************************************
 * <p>
 * 返回的规则列表实体
 */

@SuppressWarnings("unused")
public class RulesResponse {
    // error code
    private int error;
    // Record validity
    private int tokenStatus;
    
    // 规则实体列表
    private List<Rule> moduleInfo = new ArrayList<>();
    
    /**
     * Stores the given list itself, so a null argument makes getModuleInfo return null instead of
     * the initial empty list.
     */
    public RulesResponse(int error, int tokenStatus, List<Rule> moduleInfo) {
        this.error = error;
        this.tokenStatus = tokenStatus;
        this.moduleInfo = moduleInfo;
    }
    
    public int getError() {
        return error;
    }
    
    public int getTokenStatus() {
        return tokenStatus;
    }
    
    /**
     * Returns the held list itself, not a copy, so changes by the caller show up here.
     */
    public List<Rule> getModuleInfo() {
        return moduleInfo;
    }
    
    @Override
    public String toString() {
        return "RulesResponse{" +
            "error=" + error +
            ", tokenStatus=" + tokenStatus +
            ", moduleInfo=" + moduleInfo +
            '}';
    }
    
    /**
     * One rule entry with getters only; counts and moduleScores read as 0 when not filled.
     */
    public static class Rule {
        // 完成次数
        private int counts;
        
        // 任务名称
        private String moduleName;
        // 获取积分数
        private int moduleScores;
        // 任务id
        private String moduleId;
        
        public int getCounts() {
            return counts;
        }
        
        public String getModuleName() {
            return moduleName;
        }
        
        public int getModuleScores() {
            return moduleScores;
        }
        
        public String getModuleId() {
            return moduleId;
        }
        
        /**
         * Prints all four fields in declaration order, quoting the strings.
         */
        @Override
        public String toString() {
            return "Rule{" +
                "counts=" + counts +
                ", moduleName='" + moduleName + '\'' +
                ", moduleScores=" + moduleScores +
                ", moduleId='" + moduleId + '\'' +
                '}';
        }
    }
}
