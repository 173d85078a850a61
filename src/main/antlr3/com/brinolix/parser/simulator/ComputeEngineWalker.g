tree grammar ComputeEngineWalker;

// 对 ComputeEngine 生成的语法树求值
options
{
	tokenVocab=ComputeEngine;
	ASTLabelType=CommonTree;
}

@header
{
package com.brinolix.parser.simulator;

import java.util.HashMap;
import java.util.Map;

import com.brinolix.util.math.MathUtil;
}

@members
{
	private Map<String, Double> dataMap = new HashMap<String, Double>();

	public void clear()
	{	dataMap.clear();
	}

	public void put(String name, double value)
	{	dataMap.put(name, value);
	}
}

prog returns [double value]
	:	e=expr {$value=$e.value;}
	;

expr returns [double value]
	:	^('+' a=expr b=expr) {$value=$a.value+$b.value;}
	|	^('-' a=expr b=expr) {$value=$a.value-$b.value;}
	|	^('*' a=expr b=expr) {$value=$a.value*$b.value;}
	|	^('/' a=expr b=expr) {$value=$a.value/$b.value;}
	|	^(('if'|'elseif') c=cond a=expr b=expr) {$value=$c.value?$a.value:$b.value;}
	|	^('else' a=expr) {$value=$a.value;}
	|	NUMBER {$value=Double.parseDouble($NUMBER.text);}
	|	^(f=ID a=expr (b=expr)?)
		{	if ($b.start==null)
				$value=MathUtil.Instance().fun1p_value($f.text, $a.value);
			else
				$value=MathUtil.Instance().fun2p_value($f.text, $a.value, $b.value);
		}
	|	ID
		{	if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun0p, $ID.text))
				$value=MathUtil.Instance().fun0p_value($ID.text);
			else
			{	Double v=dataMap.get($ID.text);
				$value=v==null?0:v;
			}
		}
	;

cond returns [boolean value]
	:	^('||' a=cond b=cond) {$value=$a.value||$b.value;}
	|	^('&&' a=cond b=cond) {$value=$a.value&&$b.value;}
	|	^('!' a=cond) {$value=!$a.value;}
	|	^(op=('>'|'>='|'<'|'<='|'=='|'!=') x=expr y=expr) {$value=MathUtil.Instance().cmp_value($op.text, $x.value, $y.value);}
	;
