[when]Congestion prediction is greater than the congestion threshold=$unit : DroolsData(classifierCongestionConfidencePrediction != null, utilizationCongestionTresholdValue != null, classifierCongestionConfidencePrediction > utilizationCongestionTresholdValue)
[when]Clearance prediction is greater than the clearance threshold=$unit : DroolsData(classifierClearanceConfidencePrediction != null, utilizationClearanceThreodholdValue != null, classifierClearanceConfidencePrediction > utilizationClearanceThreodholdValue)
[then]Set both directions to {state}=$unit.setDroolsInboundCongestionState(NetunitStatusTypes.{state}); $unit.setDroolsOutboundCongestionState(NetunitStatusTypes.{state});
[then]Activate QoE Rule "{name}"=$unit.insertRule("{name}");
[then]Log "{message}"=System.out.println("{message}: network unit " + $unit.getNetunitId());
