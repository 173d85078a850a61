/*
 * Turns a source string into a GrammarTreeNode tree. Generate runs the ComputeEngine lexer and
 * parser over the text and hands the ANTLR CommonTree to GenerateNode, which walks it recursively.
 * GenerateNode maps each node, by its text, to a compare, evaluate, other, const or var node. For
 * the condition of if and elseif it calls Generate_compare, which in turn calls back into
 * GenerateNode for the operands of each comparison. A function's argument count comes from which
 * MathUtil list (fun0p, fun1p or fun2p) accepts its name, and only that many children are read.
 */
package com.brinolix.parser.simulator;

import com.brinolix.util.compute_engine.core.GrammarCompare;
import com.brinolix.util.compute_engine.core.GrammarTreeNode;
import com.brinolix.util.math.MathUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;

@SuppressWarnings({ "deprecation", "rawtypes", "unused" })
public class String2Grammar
{
	public static GrammarTreeNode Generate(String source) throws Exception
	{
		// A '$' is appended to the source before lexing, and the text is turned into bytes with
		// the platform default charset.
		ANTLRInputStream input = new ANTLRInputStream(new ByteArrayInputStream((source+"$").getBytes()));
		ComputeEngineLexer lexer = new ComputeEngineLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		ComputeEngineParser parser = new ComputeEngineParser(tokens);
		// Parsing starts from the prog rule, and the root of its tree is what GenerateNode
		// converts.
		ComputeEngineParser.prog_return parseResult=parser.prog();
		CommonTree tree = (CommonTree)parseResult.getTree();
		
		GrammarTreeNode result=GenerateNode(tree);
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private static GrammarTreeNode GenerateNode(CommonTree tree) throws Exception
	{
		String text = tree.getText();
		List children = tree.getChildren();
		
		// if and elseif read three children: the condition, the yes branch and the no branch. The
		// no branch goes through GenerateNode again, so an elseif chain nests as further compare
		// nodes.
		if ((text.equals("if"))||(text.equals("elseif")))
		{
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="compare";
			result.compare=Generate_compare((CommonTree) children.get(0));
			result.compare_yes_node=GenerateNode((CommonTree) children.get(1));
			result.compare_no_node=GenerateNode((CommonTree) children.get(2));
			return result;
		}
		else if (text.equals("else"))
		{
			// else adds no node of its own; it just returns its single converted child.
			GrammarTreeNode result = GenerateNode((CommonTree) children.get(0));
			return result;
		}
		else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun0p,text))
		{
			// Zero-argument functions still get an empty, non-null item list, like every other
			// evaluate node.
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="evaluate";
			result.evaluate=text;
			result.evaluateItemList=new ArrayList<GrammarTreeNode>();
			
			return result;
		}
		else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun1p,text))
		{
			// The order of these checks matters: a name that several MathUtil lists accept takes
			// the first matching branch.
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="evaluate";
			result.evaluate=text;
			result.evaluateItemList=new ArrayList<GrammarTreeNode>();
			result.evaluateItemList.add(GenerateNode((CommonTree) children.get(0)));
			
			return result;
		}
		else if (MathUtil.Instance().diy_funname(MathUtil.Instance().fun2p,text))
		{
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="evaluate";
			result.evaluate=text;
			result.evaluateItemList=new ArrayList<GrammarTreeNode>();
			result.evaluateItemList.add(GenerateNode((CommonTree) children.get(0)));
			result.evaluateItemList.add(GenerateNode((CommonTree) children.get(1)));
			
			return result;
		}
		else if (text.equals("+")||text.equals("-")||text.equals("*")||text.equals("/"))
		{
			// Arithmetic operators are stored like two-argument functions, with the left operand
			// first in evaluateItemList.
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="evaluate";
			result.evaluate=text;
			result.evaluateItemList=new ArrayList<GrammarTreeNode>();
			result.evaluateItemList.add(GenerateNode((CommonTree) children.get(0)));
			result.evaluateItemList.add(GenerateNode((CommonTree) children.get(1)));
			
			return result;
		}
		else if (text.startsWith("other_"))
		{
			GrammarTreeNode result = new GrammarTreeNode();
			result.type="other";
			// The prefix is stripped, e.g. other_abc gives other = abc.
			result.other=text.substring("other_".length());
			return result;
		}
		else {
			try
			{
				GrammarTreeNode result = new GrammarTreeNode();
				// Any text that parses as a double becomes a constant, e.g. 2.5 gives const_value
				// 2.5. Anything else falls into the catch and is treated as a variable.
				result.const_value=Double.parseDouble(text);
				result.type="const";
				return result;
			}
			catch (NumberFormatException e)
			{
				GrammarTreeNode result = new GrammarTreeNode();
				result.type="var";
				result.var_original=text;
				// A quote marks an offset: x'3 gives var_sign x and var_offset 3, while plain x
				// gives offset 0. A non-integer after the quote throws NumberFormatException out
				// of this catch block.
				int index=text.indexOf('\'');
				if (index!=-1)
				{	
					result.var_sign=text.substring(0, index);
					result.var_offset=Integer.parseInt(text.substring(index+1));
				}
				else {
					result.var_sign=text;
					result.var_offset=0;
				}
				return result;
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	private static GrammarCompare Generate_compare(CommonTree tree) throws Exception
	{
		String text = tree.getText();
		List children = tree.getChildren();
		
		// Names that MathUtil's cmp list accepts become leaf comparisons between two expressions.
		if (MathUtil.Instance().diy_funname(MathUtil.Instance().cmp,text))
		{
			GrammarCompare result = new GrammarCompare();
			result.type="itom";
			result.itom_op=text;
			result.itom_left=GenerateNode((CommonTree) children.get(0));
			result.itom_right=GenerateNode((CommonTree) children.get(1));
			return result;
		}
		else if (text.equals("&&")||text.equals("||"))
		{
			// && and || keep their two sub-conditions in order, while ! below keeps just one.
			GrammarCompare result = new GrammarCompare();
			result.type="group";
			result.group_op=text;
			result.groupItemList = new ArrayList<GrammarCompare>();
			result.groupItemList.add(Generate_compare((CommonTree) children.get(0)));
			result.groupItemList.add(Generate_compare((CommonTree) children.get(1)));
			return result;
		}
		else if (text.equals("!"))
		{
			GrammarCompare result = new GrammarCompare();
			result.type="group";
			result.group_op=text;
			result.groupItemList = new ArrayList<GrammarCompare>();
			result.groupItemList.add(Generate_compare((CommonTree) children.get(0)));
			return result;
		}
		else
		{
			// Any other node text in a condition position is rejected rather than read as an
			// expression.
			throw new Exception("GrammarCompare error:"+text);
		}
		
	}
}
