package app.utils.connman;

/**
 * Topology of a MongoDB deployment as chosen in the connection dialog.
 */
public enum ClusterType {
    STANDALONE("Standalone"),
    REPLICA_SET("Replica Set"),
    SHARDED_CLUSTER("Sharded Cluster"),
    DNS_SEEDLIST("DNS Seedlist (SRV)");

    public static final ClusterType DEFAULT = STANDALONE;

    private final String description;

    ClusterType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStandalone() {
        return this == STANDALONE;
    }

    public boolean isReplicaSet() {
        return this == REPLICA_SET;
    }

    public boolean isShardedCluster() {
        return this == SHARDED_CLUSTER;
    }

    public boolean isDNSSeedlist() {
        return this == DNS_SEEDLIST;
    }
}
